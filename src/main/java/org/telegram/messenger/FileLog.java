/*
 * Writes errors to the Android log at error level; String.valueOf turns a null message or
 * throwable into the text "null".
 */
package org.telegram.messenger;

import android.util.Log;

/** The messenger's log: every message goes to the Android log under its tag. */
public class FileLog {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
