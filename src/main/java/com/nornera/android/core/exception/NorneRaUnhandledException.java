package com.nornera.android.core.exception;

/**
 * Always reported by isUnhandledError, even though it is an NorneRaException.
 */
public class NorneRaUnhandledException extends NorneRaException {

  public NorneRaUnhandledException() {
  }

  public NorneRaUnhandledException(String message, Throwable cause) {
    super(message, cause);
  }

  public NorneRaUnhandledException(String message) {
    super(message);
  }

  public NorneRaUnhandledException(Throwable cause) {
    // The message is built from the cause, so it is never null when a cause is given.
    this(getFormattedMessage(cause), cause);
  }

}
