/*
 * Base class for the speed tests: holds the result object shared with the subclass threads and an
 * optional listener, and forwards start, progress, finish and failure signals to that listener.
 */
package com.raltatia.datacollection.measurements.speedtest;

public abstract class GenericTest
{
    protected SpeedMeasurementResult measurementResult;
    /**
     * Stays null until setListener is called; every notify method does nothing while it is unset.
     */
    private TestListener listener;

    protected final void notifyFinished() {
        if (listener != null) {
            listener.onResultAvailable(measurementResult);
        }
    }

    protected final void notifyProgress() {
        if (listener != null) {
            listener.onAborted();
        }
    }

    protected final void notifyStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    protected final void notifyFailed() {
        if (listener != null) {
            listener.onCompleted(measurementResult);
        }
    }

    /**
     * A null argument is ignored, so an existing listener cannot be cleared through this method.
     */
    public final void setListener(TestListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Implementations store the given result in measurementResult and begin the measurement.
     */
    abstract void start(SpeedMeasurementResult result);

    public interface TestListener {
        void onResultAvailable(SpeedMeasurementResult res);

        void onStarted();

        void onCompleted(SpeedMeasurementResult res);

        void onAborted();
    }
}
