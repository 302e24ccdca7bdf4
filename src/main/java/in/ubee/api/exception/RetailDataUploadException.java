/*
 * Exception for rejected retail data uploads, together with an ErrorHandler that claims the exact
 * error name crowd_fingerprint and always throws.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;
import in.ubee.private_.ErrorUtils;

public class RetailDataUploadException extends UbeeAPIException {

  private static final long serialVersionUID = -1710324745435941671L;

  protected static final String CROWD_FINGERPRINT = "crowd_fingerprint";
  protected static final String CROWD_FINGERPRINT_INVALILD = "crowd_fingerprint.invalid";
  protected static final String RETAIL_NOT_FOUND_ERROR = "missing_params.retail";

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
    @Override
    public boolean shouldHandler(String errorName) {
      return errorName.equals(CROWD_FINGERPRINT);
    }

    @Override
    public void handle(String errorName) throws ErrorUtils {
      // Both branches throw the same type with the same message, so every name handled here
      // surfaces as 'Invalid data sent', whether it is crowd_fingerprint.invalid or anything else.
      if (errorName.equals(CROWD_FINGERPRINT_INVALILD)) {
        throw new RetailDataUploadException("Invalid data sent");

      } else {
        throw new RetailDataUploadException("Invalid data sent");
      }
    }

  };

  public RetailDataUploadException(String reason) {
    super(reason);
  }

  public RetailDataUploadException(String reason, Exception cause) {
    super(reason, cause);
  }
}
