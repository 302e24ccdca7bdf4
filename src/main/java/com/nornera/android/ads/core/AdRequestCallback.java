/*
 * Carries the context and request params that AdRequestManager reads to build its load request,
 * and receives the outcome: onSuccess with the parsed ad, or onError with the AdError.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.Advertisement;

import in.ubee.api.ads.AdError;

/**
 * Callback of an ad request sent with {@link AdRequestManager}: the ad of type T, or the error.
 * R is the type of any extra data (Void for none).
 */
public abstract class AdRequestCallback<T extends Advertisement, R>
{
    private final Context context;

    private final AdRequestParams params;

    public AdRequestCallback(Context context, AdRequestParams params)
    {
        this.context = context;
        this.params = params;
    }

    /**
     * Called from the load request's onLoaded, which AdsCoreModuleImpl posts to the main thread.
     */
    public abstract void onSuccess(T ad);

    public abstract void onError(AdError error);

    public Context getContext()
    {
        return context;
    }

    public AdRequestParams getParams()
    {
        return params;
    }
}
