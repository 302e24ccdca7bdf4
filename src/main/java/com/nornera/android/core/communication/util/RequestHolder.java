/*
 * Mutable box that carries either a result of type T or a NorneRaException out of a request, for
 * example from a callback to a waiting caller.
 */
package com.nornera.android.core.communication.util;

import com.nornera.android.core.exception.NorneRaException;

public class RequestHolder<T>
{
    private T response;
    private NorneRaException error;

    public T getResponse()
    {
        return response;
    }

    public void set(T response)
    {
        this.response = response;
    }

    public NorneRaException getError()
    {
        return error;
    }

    public void set(NorneRaException error)
    {
        this.error = error;
    }

    public boolean hasError()
    {
        return error != null;
    }
}
