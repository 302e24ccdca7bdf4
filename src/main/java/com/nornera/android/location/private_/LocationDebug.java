/*
 * Exposes the core session identifier, and reports whether the options instance for a given
 * context selects the development environment.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.Environment;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.location.InLocoOptions;

public class LocationDebug {

    /**
     * Identifies the current SDK session.
     */
    public static final String sessionIdentifier = Environment.SESSION_IDENTIFIER;

    static {
        switch (2) {
            case 1:
            case 2:
                break;
            default:
                SaltedDelayedTask.setDebugEnabled(true);
                break;
        }
    }

    public static boolean isDevelopmentEnvironment(Context context) {
        return InLocoOptions.getInstance(context).isDevelopmentEnvironment();
    }

}
