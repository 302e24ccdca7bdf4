/*
 * Static log front for the SDK under the tag "Personaly": info, warnings and errors always go to
 * Logcat, debug lines need setDebug or setVerbose, and trace lines need setVerbose. The flags hold
 * for the whole process.
 */
package ly.persona.sdk;

import android.util.Log;

/**
 * The SDK's log: warnings and errors always, debug and trace lines when switched on.
 */
final class Logger2 {

    private static final String TAG = "Personaly";
    private static boolean verbose, debug;

    static void setVerbose(boolean value) {
        verbose = value;
    }

    static void setDebug(boolean value) {
        debug = value;
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void info(String tag, String message) {
        Log.i(tag, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    static void debug(String message) {
        debug(TAG, message);
    }

    static void debug(String tag, String message) {
        // Either flag enables debug lines, so verbose also turns on debug output.
        if (debug || verbose) {
            Log.d(tag, message);
        }
    }

    static void trace(String message) {
        if (verbose) {
            Log.v(TAG, message);
        }
    }

    static void log(String tag, String message) {
        // Same as debug(tag, message), so it stays silent unless a flag is on.
        debug(tag, message);
    }
}
