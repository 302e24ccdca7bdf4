package in.ubee.api.exception;

import com.nornera.android.core.exception.NorneRaException;

public class GeofenceException extends NorneRaException {

  /**
   * This extends NorneRaException directly, not UbeeAPIException, so catching UbeeAPIException does not
   * catch it.
   */
  public GeofenceException() {}

  public GeofenceException(String message) {
    super(message);
  }

  public GeofenceException(String message, Throwable cause) {
    super(message, cause);
  }
}
