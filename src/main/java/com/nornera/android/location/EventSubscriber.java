/*
 * Ties a request subscriber to the component that owns it, so ComponentHandler.remove can drop it
 * with that component.
 */
package com.nornera.android.location;

/**
 * A {@link Subscriber} to the requests of one class that reach a {@link ComponentHandler}, owned
 * by a location component.
 */
public abstract class EventSubscriber<T> extends Subscriber<T>
{
    public EventSubscriber(LocationComponent component)
    {
        super(component);
    }

    public LocationComponent getComponent()
    {
        // The only constructor passes a LocationComponent as owner, which this cast relies on.
        return (LocationComponent) getOwner();
    }
}
