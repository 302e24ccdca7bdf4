package com.nornera.android.core.communication;

import com.nornera.android.core.communication.interfaces.RequestListener;

import java.util.ArrayList;

/**
 * A simple wrapper for {@link RequestHandle}
 * allowing the user to add listeners and cancel the request if necessary.
 */
public final class Request
{
    /**
     * cancel() tolerates null, but isTerminated() and isFinished() assume it is set.
     */
    private RequestHandle httpRequest;

    private ArrayList<RequestListener> listeners;

    private Request(RequestHandle httpRequest)
    {
        this.httpRequest = httpRequest;
        this.listeners = new ArrayList<>();
    }

    /**
     * Cancels the request.
     */
    public void cancel()
    {
        if(httpRequest != null)
        {
            httpRequest.cancel();
        }
    }

    public static Request get(RequestHandle httpRequest)
    {
        return new Request(httpRequest);
    }

    public boolean isTerminated()
    {
        // True once the handle is either canceled or finished.
        return !httpRequest.isActive();
    }

    public boolean isFinished()
    {
        return httpRequest.isFinished();
    }

    /**
     * Add a {@link RequestListener} to the list of listeners for this request.
     *
     * @param requestListener {@link RequestListener}
     */
    public void addListener(RequestListener requestListener)
    {
        listeners.add(requestListener);
    }

    /**
     * Returns the live list, so changes made by the caller affect this request.
     */
    public ArrayList<RequestListener> getListeners()
    {
        return listeners;
    }


}
