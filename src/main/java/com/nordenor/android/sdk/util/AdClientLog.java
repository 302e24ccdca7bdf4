/*
 * Static wrappers over android.util.Log with caller-supplied tags. Only debug, warning and error
 * exist, and w and e always take a throwable.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

/**
 * The ad client's log, on the platform's log.
 */
public final class AdClientLog {

    private AdClientLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable tr) {
        Log.d(tag, message, tr);
    }

    public static void w(String tag, String message, Throwable tr) {
        Log.w(tag, message, tr);
    }

    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }
}
