/*
 * Base for the parts a ComponentHandler runs. The handler is kept for the component's whole life,
 * start does nothing unless a subclass overrides it, and stop, pause and destroy must be supplied.
 * Calling release removes every subscription this component owns from the handler.
 */
package com.nornera.android.location;

/**
 * A source of positions or scans (the location updater, the Wi-Fi scanner) run by a
 * {@link ComponentHandler}, which hands it requests and carries its results to their handlers.
 */
public abstract class LocationComponent
{
    protected final ComponentHandler dispatcher;

    public LocationComponent(ComponentHandler handler)
    {
        this.dispatcher = handler;
    }

    public void start()
    {
    }

    public abstract void stop();

    public abstract void pause();

    public abstract void destroy();

    /**
     * Drops this component's request subscriptions; destroy() ends with it.
     */
    protected void release()
    {
        dispatcher.remove(this);
    }
}
