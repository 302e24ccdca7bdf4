/*
 * Holds one string in a private preferences file; getAppId returns null until setAppId stores a
 * value, and every ad request reads it again.
 */
package com.nornera.android.ads.core;

import android.content.Context;

/**
 * The app's id at the ad server (its ads key), kept in the app's preferences by the SDK's init.
 */
public final class AppIdStore
{
    private static final String PREFERENCES = "com.nornera.android.ads.core.AppIdStore";

    private static final String KEY_APP_ID = "app_id";

    private AppIdStore()
    {
    }

    public static String getAppId(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_APP_ID, null);
    }

    public static void setAppId(Context context, String appId)
    {
        // apply persists in the background, but getAppId sees the new value immediately.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_APP_ID, appId).apply();
    }
}
