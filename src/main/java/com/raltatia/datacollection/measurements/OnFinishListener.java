/*
 * Callback that notifyFinished calls when a measurement has finished.
 */
package com.raltatia.datacollection.measurements;

public interface OnFinishListener {
    void onFinish();
}
