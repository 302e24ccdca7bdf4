/*
 * Tracks one request built from an HttpRequestBuilder through its states. start sets RUNNING,
 * finish sets FINISHED and cancel sets CANCELED, and only cancel can override CANCELED. finish and
 * cancel also stop the attached HttpRequest, and cancel interrupts the Future and wakes threads
 * waiting on this object.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.util.LoadState;

import java.util.concurrent.Future;

public final class CommunicationRequest<T>
{
    private final HttpRequestBuilder<T> builder;

    private HttpRequest httpRequest;

    private Future<T> future;

    /**
     * Starts as null, which isActive counts as active, so a request is active even before start is
     * called.
     */
    private LoadState state;

    CommunicationRequest(HttpRequestBuilder<T> builder)
    {
        this.builder = builder;
    }

    public synchronized void finish()
    {
        // A canceled request stays CANCELED, so isCanceled keeps reporting the cancellation after
        // finish runs.
        if (this.state != LoadState.CANCELED)
        {
            this.state = LoadState.FINISHED;
        }

        if (this.httpRequest != null && !this.httpRequest.isFinished())
        {
            this.httpRequest.cancel();
        }
    }

    public synchronized boolean isActive()
    {
        return this.state != LoadState.CANCELED && this.state != LoadState.FINISHED;
    }

    public synchronized boolean isCanceled()
    {
        return this.state == LoadState.CANCELED;
    }

    /**
     * The check and the finish run under one lock, so if two threads race here only one of them
     * gets true.
     */
    public synchronized boolean isActiveAndFinish()
    {
        boolean result = isActive();
        if (result)
        {
            finish();
        }
        return result;
    }

    public synchronized void start()
    {
        if (this.state != LoadState.CANCELED)
        {
            this.state = LoadState.RUNNING;
        }
    }

    /**
     * Unlike finish, this overwrites any earlier state, including FINISHED, before stopping the
     * Future and the HTTP request and notifying waiters.
     */
    public void cancel()
    {
        synchronized (this)
        {
            state = LoadState.CANCELED;

            if (this.future != null)
            {
                this.future.cancel(true);
            }

            if (this.httpRequest != null)
            {
                this.httpRequest.cancel();
            }

            synchronized (this)
            {
                this.notifyAll();
            }
        }
    }

    public HttpRequestBuilder<T> getBuilder()
    {
        return builder;
    }

    public HttpRequest getHttpRequest()
    {
        return httpRequest;
    }

    public synchronized void setHttpRequest(HttpRequest httpRequest)
    {
        this.httpRequest = httpRequest;
    }

    public void setFuture(Future<T> future)
    {
        this.future = future;
    }

}
