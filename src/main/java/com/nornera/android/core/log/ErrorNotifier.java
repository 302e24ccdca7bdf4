package com.nornera.android.core.log;

import com.nornera.android.core.Module;

/***
 * Classes implementing this interface have
 * the option of reporting errors.
 */
public interface ErrorNotifier {


  /**
   * Begins whatever scheduling the implementation uses for sending errors.
   */
  void start();

  void stop();
  /***
   * Adds the error to be sent to server.
   */
  void notifyError(String message, Throwable error, Module module, boolean critical);

  /**
   * Same as the four-argument form, with the critical choice left to the implementation.
   */
  void notifyError(String message, Throwable error, Module module);
}
