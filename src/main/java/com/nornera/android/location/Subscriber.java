/*
 * Base for event handlers. The owner is fixed at construction and compared by identity when its
 * part is removed, and onEvent runs on the thread that delivers the event.
 */
package com.nornera.android.location;

/**
 * Receives the requests or events of one class that reach a thread of the location runtime (a
 * {@link ServiceManager}, {@link ComponentHandler} or {@link EventDispatcher}), on that thread;
 * its owner is the part that subscribed it.
 */
public abstract class Subscriber<T>
{
    private final Object owner;

    public Subscriber(Object owner)
    {
        this.owner = owner;
    }

    public Object getOwner()
    {
        return owner;
    }

    public abstract void onEvent(T event);
}
