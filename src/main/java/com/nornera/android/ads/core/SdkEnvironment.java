/*
 * appSessionId is fixed from the core Environment when this class loads; isDevelopmentMode reads
 * the options for the given context again on each call.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.Environment;

import in.ubee.api.UbeeOptions;

/**
 * The ads SDK's run: this app session's id, and whether the app asked for development ads
 * (UbeeOptions' development environment).
 */
public final class SdkEnvironment
{
    public static final String appSessionId = Environment.SESSION_IDENTIFIER;

    private SdkEnvironment()
    {
    }

    public static boolean isDevelopmentMode(Context context)
    {
        return UbeeOptions.getInstance(context).isDevelopmentEnvironment();
    }
}
