/*
 * Keeps one process-wide application Context: set stores the application context of whatever it is
 * given and ignores null, and get passes the stored value through Validator.notNull before
 * returning it.
 */
package com.nornera.android.core;

import android.content.Context;

import com.nornera.android.core.util.Validator;

public final class AppContext
{
    public static Context sContext;

    private AppContext()
    {
    }

    public static synchronized void set(Context context)
    {
        if (context != null)
        {
            sContext = context.getApplicationContext();
        }
    }

    public static Context get()
    {
        Validator.notNull(sContext, "Context");
        return sContext;
    }
}
