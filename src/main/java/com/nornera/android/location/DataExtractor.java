/*
 * Base class for one source of device data. ExtractorsListener calls onInit and then onStart on
 * its thread. Subclasses report through the shared listener, and they call onStopped once they
 * stop, so the listener no longer counts them.
 */
package com.nornera.android.location;

/**
 * Reads one kind of device data (connectivity, cells) and reports what changes to its
 * {@link ExtractorsListener}, on the listener's thread.
 */
public abstract class DataExtractor
{
    protected final ExtractorsListener listener;

    public DataExtractor(ExtractorsListener listener)
    {
        this.listener = listener;
    }

    /**
     * A no-op by default; ExtractorsListener.start always runs it just before onStart.
     */
    public void onInit()
    {
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    /**
     * Tells the listener that this extractor has stopped and reports nothing more.
     */
    protected void onStopped()
    {
        listener.remove(this);
    }
}
