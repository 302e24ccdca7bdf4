/*
 * Checked NorneRaException subtype, created with a reason and optionally a cause.
 */
package com.nornera.android.core.exception;

public class InvalidMappingException extends NorneRaException {

  public InvalidMappingException(String reason, Exception cause) {
    super(reason, cause);
  }

  public InvalidMappingException(String reason) {
    super(reason);
  }
}
