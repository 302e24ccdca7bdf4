package in.ubee.api.exception;

import in.ubee.private_.ErrorUtils;

public class GeofenceException extends ErrorUtils {

  /**
   * This extends ErrorUtils directly, not UbeeAPIException, so catching UbeeAPIException does not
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
