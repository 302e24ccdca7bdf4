package com.nornera.android.location;

/**
 * Receives the events of one class from an {@link EventDispatcher}, on the thread of the module
 * that owns it.
 */
public abstract class ModuleEventListener<T>
{
    private final LocationModule owner;

    public ModuleEventListener(LocationModule owner)
    {
        this.owner = owner;
    }

    public LocationModule getOwner()
    {
        return owner;
    }

    public abstract void onEvent(T event);
}
