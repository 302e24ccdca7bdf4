package com.raltatia.datacollection.measurements.speedtest;

/**
 * Holds the result and a single listener. Every notify call does nothing while no listener is set.
 */
public abstract class GenericTest
{
    protected SpeedMeasurementResult result;
    private TestListener listener;

    protected final void notifyResultAvailable() {
        if (listener != null) {
            listener.onResultAvailable(result);
        }
    }

    protected final void notifyAborted() {
        if (listener != null) {
            listener.onAborted();
        }
    }

    protected final void notifyStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    protected final void notifyCompleted() {
        if (listener != null) {
            listener.onCompleted(result);
        }
    }

    /**
     * Null is ignored, so a listener, once set, can only be replaced.
     */
    public final void setListener(TestListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Subclasses store the given result and begin measuring.
     */
    abstract void start6(SpeedMeasurementResult result);

    public interface TestListener {
        void onResultAvailable(SpeedMeasurementResult res);

        void onStarted();

        void onCompleted(SpeedMeasurementResult res);

        void onAborted();
    }
}
