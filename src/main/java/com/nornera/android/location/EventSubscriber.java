package com.nornera.android.location;

/**
 * Receives the requests of one class that reach a {@link ComponentHandler}, on the thread of its
 * component.
 */
public abstract class EventSubscriber<T>
{
    private final LocationComponent component;

    public EventSubscriber(LocationComponent component)
    {
        this.component = component;
    }

    public LocationComponent getComponent()
    {
        return component;
    }

    public abstract void onEvent(T event);
}
