/*
 * Always carries the same fixed message, so callers tell no-fill apart by the exception type, not
 * by its text.
 */
package in.ubee.api.exception;

/**
 * The ad server has no ad for the request (no fill).
 */
public class AdvertisementsUnavailableException extends AdvertisementException
{
    public AdvertisementsUnavailableException()
    {
        super("No advertisement available");
    }
}
