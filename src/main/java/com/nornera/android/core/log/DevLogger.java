/*
 * Static developer-facing logging under Logger.TAG. Info messages are dropped unless
 * Environment.debugDeveloper() is true, and the context variant goes through Logger.i. Warnings
 * and errors go straight to Log with no check.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;

/**
 * Messages for the app's developer, under the tag "NorneRa". Info messages show only while
 * developer debug is on (Environment.setDeveloperDebugEnabled, the options' log switch); warnings
 * and errors always show.
 */
public final class DevLogger
{
    private DevLogger()
    {
    }

    public static void i(String message)
    {
        if (Environment.debugDeveloper())
        {
            Log.i(Logger.TAG, message);
        }
    }

    public static void i(Context context, String message)
    {
        if (Environment.debugDeveloper())
        {
            // Goes through Logger.i rather than Log, so the context reaches Logger.
            Logger.i(context, Logger.TAG, message);
        }
    }

    public static void w(String message)
    {
        // No debug check here, so a warning is logged whatever the setting.
        Log.w(Logger.TAG, message);
    }

    public static void e(String message)
    {
        Log.e(Logger.TAG, message);
    }
}
