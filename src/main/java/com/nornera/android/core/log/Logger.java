/*
 * Wraps android.util.Log with tag helpers. The overloads that take a Context also append the
 * message to FileLogger, while the others write only to logcat. logCritical chooses between the
 * two error forms depending on whether an app context has been set.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.AppContext;

public final class Logger {

  public static final String TAG = "NorneRa";

  private Logger() {
    // Hide the constructor of a util class.
  }

  /**
   * Prefixes with TAG, for example "NorneRa:Foo".
   */
  public static String makeTag(String tag) {
    // Plain concatenation, so an empty tag gives "NorneRa:".
    return TAG + ":" + tag;
  }

  public static String makeTag(Class<?> clazz) {
    return TAG + ":" + clazz.getSimpleName();
  }

  // Error

  public static void e(Context context, String tag, String message, Throwable excp) {

    // Logcat gets the throwable, but the file log gets only the message text.
    Log.e(tag, message, excp);

    FileLogger.insert(context, message);
  }

  public static void e(String tag, String message, Throwable excp) {
    Log.e(tag, message, excp);
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }

  // Warning

  public static void w(String tag, String message, Exception excp) {
    Log.w(tag, message, excp);
  }

  public static void w(String tag, String message) {
    Log.w(tag, message);
  }

  // Info

  public static void i(String tag, String message) {
    Log.i(tag, message);
  }

  // Debug

  public static void d(String tag, String message) {
    Log.d(tag, message);
  }


  public static void w(Context context, String tag, String message) {

    Log.w(tag, message);

    FileLogger.insert(context, message);
  }

  public static void w(Context context, String tag, String message, Throwable t) {
    Log.w(tag, message, t);

    // The file line carries only the throwable's message, so a message-less error gives text like
    // "Timeout. Error: null".
    final String errorMessage = message + ". Error: " + t.getMessage();
    FileLogger.insert(context, errorMessage);
  }

  public static void i(Context context, String tag, String message) {

    Log.i(tag, message);

    FileLogger.insert(context, message);
  }

  public static void d(Context context, String tag, String message) {

    Log.d(tag, message);

    FileLogger.insert(context, message);
  }

  // Logs a critical error, also to the file log when an app context is available.
  static void logCritical(String tag, Throwable throwable) {

    // Reads the static field directly, so the file log is used only after a context has been
    // stored. The message embeds throwable.getMessage() and may therefore end in "null".
    if (AppContext.sContext != null) {
      e(AppContext.get(), tag, "NorneRa critical error: " + throwable.getMessage(), throwable);
    } else {
      e(tag, "NorneRa critical error", throwable);
    }
  }
}
