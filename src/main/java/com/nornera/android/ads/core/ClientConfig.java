/*
 * Snapshot of the stored app id taken when get is called; a later setAppId does not change an
 * existing instance, and the id may be null.
 */
package com.nornera.android.ads.core;

import android.content.Context;

/**
 * The app's client settings as the analytics report them: its id at the ad server.
 */
public final class ClientConfig
{
    private final String clientId;

    private ClientConfig(String clientId)
    {
        this.clientId = clientId;
    }

    public static ClientConfig get(Context context)
    {
        return new ClientConfig(AppIdStore.getAppId(context));
    }

    public String getClientId()
    {
        return clientId;
    }
}
