/*
 * A Subscriber whose owner is always a LocationModule, enforced by the constructor's parameter
 * type.
 */
package com.nornera.android.location;

/**
 * A {@link Subscriber} to the events of one class that reach an {@link EventDispatcher}, owned by
 * a location module.
 */
public abstract class ModuleEventListener<T> extends Subscriber<T>
{
    public ModuleEventListener(LocationModule owner)
    {
        super(owner);
    }
}
