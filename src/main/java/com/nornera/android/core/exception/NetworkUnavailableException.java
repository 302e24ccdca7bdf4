/*
 * NorneRaAPIException subtype whose constructors pass through to the parent with no reason, a
 * reason, or a reason and cause.
 */
package com.nornera.android.core.exception;

public class NetworkUnavailableException extends NorneRaAPIException {

  public NetworkUnavailableException() {
    super();
  }

  public NetworkUnavailableException(String reason) {
    super(reason);
  }

  public NetworkUnavailableException(String reason, Exception cause) {
    super(reason, cause);
  }

}
