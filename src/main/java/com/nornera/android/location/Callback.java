/*
 * Carries a location operation's outcome back to its caller: exactly one of onSuccess or onFailure
 * is meant to run, and the owner ties the callback to the object that asked.
 */
package com.nornera.android.location;

/**
 * The result of a location service's operation, for the object that asked for it (its owner).
 */
public abstract class Callback<T>
{
    private final Object owner;

    public Callback(Object owner)
    {
        this.owner = owner;
    }

    /**
     * The owner is stored as given and may be null.
     */
    public Object getOwner()
    {
        return owner;
    }

    public abstract void onSuccess(T result);

    public abstract void onFailure(ServiceError error);
}
