/*
 * Exception for failed advertisement requests, together with an ErrorHandler that turns server
 * error names into exceptions. shouldHandler decides by exact match whether a name is claimed.
 * handle always throws, and it picks the exception type from the full name.
 */
package in.ubee.api.exception;

import com.nornera.android.core.exception.ErrorHandler;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;

/**
 * An exception that represents a failure in retrieving an Advertisement from the servers.
 */
public class AdvertisementException extends NorneRaAPIException {

  private static final long serialVersionUID = 841726579282987656L;

  protected static final String ADVERTISEMENT = "advertisement";
  protected static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";
  protected static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";

  /**
   * The specific names are the base name plus a dotted suffix, for example
   * advertisement.no_ad_available.
   */
  protected static final String ADVERTISEMENT_UNAVAILABLE = ADVERTISEMENT + ".no_ad_available";
  protected static final String AVERTISEMENT_INVALID_AD_TYPE = ADVERTISEMENT + ".invalid_style_type";
  protected static final String AVERTISEMENT_INVALID_APP = ADVERTISEMENT + ".invalid_app";

  public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {

    @Override
    public boolean shouldHandler(String errorName) {
      // equals is called on the argument, so a null errorName throws NullPointerException.
      return errorName.equals(ADVERTISEMENT)
          || errorName.equals(ADVERTISEMENT_IMAGE_TOKEN)
          || errorName.equals(ADVERTISEMENT_CLICK_TOKEN);

    }

    @Override
    public void handle(String errorName) throws NorneRaException {
      // A String switch also needs a non-null errorName. Every case throws, so none falls through.
      // An unknown name reaches the default branch and stays in the message, so advertisement.foo
      // gives 'Advertisement request error: advertisement.foo'.
      switch (errorName) {
        case ADVERTISEMENT_UNAVAILABLE:
          throw new AdvertisementsUnavailableException();

        case AVERTISEMENT_INVALID_AD_TYPE:
          throw new AdvertisementRequestException("Invalid AdType requested");

        case AVERTISEMENT_INVALID_APP:
          throw new AdvertisementException("Invalid application");

        default:
          throw new AdvertisementException("Advertisement request error: " + errorName);
      }
    }

  };

  public AdvertisementException(String reason) {
    super(reason);
  }

  public AdvertisementException(String reason, Exception cause) {
    super(reason, cause);
  }

}
