/*
 * Common base of the retail exceptions, adding only constructors over ErrorUtils. Catching it
 * therefore catches RetailException, RetailMapException and RetailDataUploadException.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorUtils;

/**
 * The parent class for the API exceptions
 */
public class UbeeAPIException extends ErrorUtils {

  private static final long serialVersionUID = 379313514765849112L;

  public UbeeAPIException() {}

  public UbeeAPIException(String message) {
    super(message);
  }

  public UbeeAPIException(String message, Throwable cause) {
    super(message, cause);
  }
}
