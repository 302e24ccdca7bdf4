/*
 * Logs a background error as a warning under the SDK's tag, with the place it happened as the
 * message and the exception's stack trace.
 */
package com.raltatia.datacollection.exceptions;

import android.util.Log;

/**
 * Reports the errors of background work, which the SDK never lets reach the host app.
 */
public class Exceptions {
    public void report(String where, Exception e) {
        Log.w("RaltaTia", where, e);
    }
}
