/*
 * Tracks a video_end event each time performPlayClick is called.
 */
package zen;

/**
 * Reports a video ending.
 */
public class EndListener implements Ad {

    @Override
    public void performPlayClick() {
        AdRequestBuilder.trackEvent("video_end");
    }
}
