package zen;

/**
 * Told by an ads manager how its requests end.
 */
public interface AdsManagerListener {
    /** One of the ResultCode values, for the request. */
    void onRequestResult(AdRequest2 request, int resultCode);
}
