/*
 * Marks a Callback as meant to travel inside a request's data, with owner handling unchanged.
 */
package com.nornera.android.location;

/**
 * A {@link Callback} that is handed to a location service inside a request's data.
 */
public abstract class DataListener<T> extends Callback<T>
{
    public DataListener(Object owner)
    {
        super(owner);
    }
}
