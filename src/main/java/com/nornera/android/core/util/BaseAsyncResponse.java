package com.nornera.android.core.util;

/**
 * Callback pair that reports only whether an operation finished or failed, with no result data.
 */
public interface BaseAsyncResponse
{
    public void onOperationFinished();

    public void onOperationFailure();
}
