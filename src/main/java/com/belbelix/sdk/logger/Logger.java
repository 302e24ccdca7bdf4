/*
 * Static helpers that write SDK messages to the platform log under one fixed tag: debug level for
 * log, warning level for warn.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * The SDK's log: plain lines under one tag.
 */
public final class Logger {

    private static final String TAG = "Belbelix";

    /**
     * Private constructor: the class is for static use only.
     */
    private Logger() {
    }

    public static void log(@NonNull String message) {
        Log.d(TAG, message);
    }

    public static void warn(@NonNull String message) {
        Log.w(TAG, message);
    }
}
