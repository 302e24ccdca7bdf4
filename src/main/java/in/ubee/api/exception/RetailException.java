/*
 * Exception for failed retail lookups, together with an ErrorHandler that claims the exact name
 * retail and always throws.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;
import in.ubee.private_.ErrorUtils;

/**
 * An exception that represents a failure in getting retail from the servers.
 */
public class RetailException extends UbeeAPIException {

  private static final long serialVersionUID = 7831428233871175099L;

  protected static final String RETAIL = "retail";
  protected static final String RETAIL_NOT_FOUND_ERROR = "retail.not_found";

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
    @Override
    public boolean shouldHandler(String errorName) {
      return errorName.equals(RETAIL);
    }

    @Override
    public void handle(String errorName) throws ErrorUtils {
      // Only retail.not_found yields RetailNotFoundException, and any other name yields a plain
      // RetailException. Both carry an empty message.
      if (errorName.equals(RETAIL_NOT_FOUND_ERROR)) {
        throw new RetailNotFoundException("");

      } else {
        throw new RetailException("");
      }
    }

  };

  public RetailException(String reason) {
    super(reason);
  }

  public RetailException(String reason, Exception cause) {
    super(reason, cause);
  }

}
