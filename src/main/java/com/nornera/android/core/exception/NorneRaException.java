package com.nornera.android.core.exception;

import org.json.JSONObject;

public class NorneRaException extends Exception {

  /**
   * Transient, so the JSON payload is never part of serialization.
   */
  private transient JSONObject extras;

  public NorneRaException() {
  }

  public NorneRaException(String reason) {
    super(reason);
  }

  public NorneRaException(String reason, Throwable cause) {
    super(reason, cause);
  }

  public NorneRaException(Throwable cause) {
    super(cause);
  }

  /**
   * Gives "SimpleName: message", or falls back to the cause chain when the message is null.
   */
  public String getFormattedMessage() {
    return getFormattedMessage(this);
  }

  public static String getFormattedMessage(Throwable throwable) {

    if (throwable != null) {
      if (throwable.getMessage() != null) {
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();

      } else {
        if (throwable.getCause() != null) {
          return throwable.getClass().getSimpleName()
              + ": Cause: "
              + getFormattedMessage(throwable.getCause());
        }
      }
    }

    // A null throwable gives "null". A throwable with no message and no cause gives its toString.
    return throwable + "";
  }

  public JSONObject getExtras() {
    return extras;
  }

  public void setExtras(JSONObject extras) {
    this.extras = extras;
  }

  /***
   * Determines if a specific error cannot be handled
   * gracefully and must be reported.
   *
   * @param throwable the exception which happened
   * @return if the error is unhandled and needs to be reported.
   */
  public static boolean isUnhandledError(Throwable throwable) {
    // Anything outside the NorneRaException hierarchy, including null, counts as unhandled.
    return throwable instanceof NorneRaUnhandledException
        || !(throwable instanceof NorneRaException); // other exceptions than the defined above are unhandled
  }

}
