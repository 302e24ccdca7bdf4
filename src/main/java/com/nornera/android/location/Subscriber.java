package com.nornera.android.location;

/**
 * Receives the requests or events of one class that reach a {@link ServiceManager}, on the
 * manager's thread.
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
