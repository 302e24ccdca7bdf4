/*
 * Contract for monitors switched on with start and off with stop, keeping a device value current
 * in between.
 */
package com.raltatia.datacollection.measurements.continuous;

/**
 * Keeps a value of the device up to date while started (e.g. the signal strength).
 */
public interface ContinuousMonitor {
    void start();

    void stop();
}
