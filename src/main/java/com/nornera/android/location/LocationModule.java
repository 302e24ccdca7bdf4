/*
 * Base for the modules an EventDispatcher drives. The dispatcher is fixed at construction, onStart
 * does nothing unless a subclass overrides it, and onRefresh, onStop and onRelease must be
 * supplied. notifyStopped hands this module to the dispatcher's remove.
 */
package com.nornera.android.location;

/**
 * A part of the location runtime driven by an {@link EventDispatcher}: started, refreshed, stopped
 * and released on the dispatcher's worker thread.
 */
public abstract class LocationModule
{
    protected final EventDispatcher dispatcher;

    public LocationModule(EventDispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    public void onStart()
    {
    }

    public abstract void onRefresh();

    public abstract void onStop();

    public abstract void onRelease();

    /**
     * Tells the dispatcher that this module has stopped: its listeners get no more events.
     */
    protected void notifyStopped()
    {
        dispatcher.remove(this);
    }
}
