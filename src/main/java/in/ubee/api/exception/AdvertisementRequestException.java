/*
 * Carries the caller's reason as its message, as AdRequestValidator does for a banner that lacks a
 * display type.
 */
package in.ubee.api.exception;

/**
 * The ad request is not valid (e.g. an ad type the server or the view does not take).
 */
public class AdvertisementRequestException extends AdvertisementException
{
    public AdvertisementRequestException(String reason)
    {
        super(reason);
    }
}
