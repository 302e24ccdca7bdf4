/*
 * Tracks one request's lifecycle through a LoadState value guarded by the object's lock, and holds
 * the connection and Future so they can be stopped. start sets RUNNING, finish sets FINISHED and
 * cancel sets CANCELED. CANCELED is final, because start and finish never overwrite it. isActive
 * stays true until either end state is reached, which includes the time before start is called,
 * when the state is still null.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.util.LoadState;

import java.util.concurrent.Future;

/**
 * Holds the state of an {@link HttpRequest}
 * allowing the user to fire a request and cancel if necessary.
 */
public final class RequestHandle<T>
{
    private final HttpRequestBuilder<T> requestBuilder;

    private LoadState loadState;

    private HttpRequest httpRequest;

    private Future<T> future;

    RequestHandle(HttpRequestBuilder<T> requestBuilder)
    {
        this.requestBuilder = requestBuilder;
    }

    /**
     * Also stops a connection that has not finished, even when the handle is already canceled.
     */
    public synchronized void finish()
    {
        if(!isCanceled())
        {
            loadState = LoadState.FINISHED;
        }

        if(httpRequest != null && !httpRequest.isFinished())
        {
            httpRequest.cancel();
        }
    }

    public synchronized boolean isFinished()
    {
        return loadState == LoadState.FINISHED;
    }

    public synchronized boolean isActive()
    {
        return !isCanceled() && !isFinished();
    }

    /**
     * Checking and finishing under one lock means that, of several callers racing to finish, only
     * one sees true.
     */
    synchronized boolean finishIfActive()
    {
        boolean isActive = isActive();
        if(isActive)
        {
            finish();
        }
        return isActive;
    }

    private boolean isCanceled()
    {
        return loadState == LoadState.CANCELED;
    }

    public synchronized void start()
    {
        if(!isCanceled())
        {
            loadState = LoadState.RUNNING;
        }
    }

    /**
     * Cancels the request, its pending future and its connection, and wakes up any waiting threads.
     */
    public void cancel()
    {
        synchronized(this)
        {
            // Once this is set, start and finish leave it unchanged, so cancellation wins over a
            // later completion.
            loadState = LoadState.CANCELED;
            if(future != null)
            {
                future.cancel(true);
            }

            if(httpRequest != null)
            {
                httpRequest.cancel();
            }

            synchronized(this)
            {
                // Wakes threads blocked in wait on this handle.
                notifyAll();
            }
        }
    }

    public HttpRequestBuilder<T> getRequestBuilder()
    {
        return requestBuilder;
    }

    HttpRequest getHttpRequest()
    {
        return httpRequest;
    }

    synchronized void setHttpRequest(HttpRequest httpRequest)
    {
        this.httpRequest = httpRequest;
    }

    void setFuture(Future<T> future)
    {
        this.future = future;
    }
}
