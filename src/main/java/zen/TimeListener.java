/*
 * Sends a "video_time" event through AdRequestBuilder each time performPlayClick is called.
 */
package zen;

/**
 * Reports how far a video has played.
 */
public class TimeListener implements Ad {

    @Override
    public void performPlayClick() {
        AdRequestBuilder.trackEvent("video_time");
    }
}
