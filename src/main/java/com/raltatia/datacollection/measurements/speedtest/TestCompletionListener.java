/*
 * Callback with one method, called once a speed test is done.
 */
package com.raltatia.datacollection.measurements.speedtest;

/**
 * Told when a speed test has finished.
 */
public interface TestCompletionListener {
    void onTestComplete();
}
