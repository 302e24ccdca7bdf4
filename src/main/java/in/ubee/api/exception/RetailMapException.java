/*
 * Exception for failures in getting a retail map, together with an ErrorHandler that claims the
 * exact name retail_map and turns a name into a thrown exception.
 */
package in.ubee.api.exception;

import in.ubee.private_.ErrorHandler;
import in.ubee.private_.ErrorUtils;

/**
 * An exception that represents a failure in getting the retail map from the servers.
 */
public class RetailMapException extends UbeeAPIException {

  private static final long serialVersionUID = 7831428233871175099L;

  protected static final String RETAIL_MAP = "retail_map";
  protected static final String RETAIL_MAP_NOT_FOUND_ERROR = "retail_map.not_found";
  protected static final String RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR = "retail_map.vectorial_image_not_found";

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
    @Override
    public boolean shouldHandler(String errorName) {
      return errorName.equals(RETAIL_MAP);
    }

    @Override
    public void handle(String errorName) throws ErrorUtils {
      // Every case throws. retail_map.not_found gives RetailMapNotFoundException,
      // retail_map.vectorial_image_not_found gives RetailMapImageNotFoundException, and any other
      // name gives a RetailMapException with an empty message. The String switch needs a non-null
      // name.
      switch (errorName) {
        case RETAIL_MAP_NOT_FOUND_ERROR:
          throw new RetailMapNotFoundException("Retail map not found");

        case RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR:
          throw new RetailMapImageNotFoundException("RetailMap image not found");

        default:
          throw new RetailMapException("");
      }
    }

  };

  public RetailMapException(String reason) {
    super(reason);
  }

  public RetailMapException(String reason, Exception cause) {
    super(reason, cause);
  }

}
