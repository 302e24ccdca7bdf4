/*
 * The base for timers that tell a ReloaderListener when to load something again. Subclasses decide
 * the timing in start and finish, and call reload when due.
 */
package com.nornera.android.core.config;

/**
 * Calls its listener when something is due to be loaded again; start() arms it, finish() stops it.
 */
public abstract class Reloader
{
    /**
     * Set once; every reload goes to this listener.
     */
    protected final ReloaderListener listener;

    protected Reloader(ReloaderListener listener)
    {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void finish();

    /** Calls the listener, handing it what its call throws. */
    protected void reload()
    {
        try
        {
            listener.onTimeToReload();
        }
        catch (Throwable throwable)
        {
            // Catching every Throwable keeps a failed reload from escaping into whatever thread
            // called reload, such as a scheduled task.
            listener.onError(throwable);
        }
    }
}
