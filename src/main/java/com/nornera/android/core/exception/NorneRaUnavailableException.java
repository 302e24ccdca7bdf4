/*
 * NorneRaAPIException subtype built only from a reason string.
 */
package com.nornera.android.core.exception;

public class NorneRaUnavailableException extends NorneRaAPIException {

  public NorneRaUnavailableException(String reason) {
    super(reason);
  }

}
