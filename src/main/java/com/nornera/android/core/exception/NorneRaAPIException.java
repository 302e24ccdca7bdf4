/*
 * NorneRaException subtype for API failures. Its constructors mirror the parent's, without the
 * cause-only form.
 */
package com.nornera.android.core.exception;

public class NorneRaAPIException extends NorneRaException {

  public NorneRaAPIException() {
  }

  public NorneRaAPIException(String message) {
    super(message);
  }

  public NorneRaAPIException(String message, Throwable cause) {
    super(message, cause);
  }

}
