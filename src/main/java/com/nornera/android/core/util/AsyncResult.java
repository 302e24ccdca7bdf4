package com.nornera.android.core.util;

/**
 * Callback that receives the result of type R once an asynchronous task completes.
 */
public interface AsyncResult<R>
{
    public void postExecute(R response);
}
