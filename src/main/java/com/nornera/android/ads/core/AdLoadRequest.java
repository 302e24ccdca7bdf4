/*
 * Holds a request's context, params and handler, all fixed at construction. Subclasses choose T,
 * the result type delivered to onLoaded, and implement both callbacks.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AdRequestParams;

import in.ubee.api.ads.AdError;

/**
 * One ad request for {@link AdsCoreModule#requestAd}: its params, the handler (parser) of the
 * answer, and the callbacks, called on the main thread.
 */
public abstract class AdLoadRequest<T extends AdResult>
{
    /**
     * Held for the whole request, so an Activity passed here stays referenced until the request
     * itself is dropped.
     */
    private final Context context;

    private final AdRequestParams params;

    private final AdRequestHandler handler;

    public AdLoadRequest(Context context, AdRequestParams params, AdRequestHandler handler)
    {
        this.context = context;
        this.params = params;
        this.handler = handler;
    }

    public abstract void onLoaded(T result);

    public abstract void onFailed(AdError error);

    public Context getContext()
    {
        return context;
    }

    public AdRequestParams getParams()
    {
        return params;
    }

    public AdRequestHandler getHandler()
    {
        return handler;
    }
}
