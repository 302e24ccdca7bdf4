/*
 * Whenever performPlayClick is called, sends the "video_pause" event through AdRequestBuilder.
 */
package zen;

/**
 * Reports a video pausing.
 */
public class PauseListener implements Ad {

    @Override
    public void performPlayClick() {
        AdRequestBuilder.trackEvent("video_pause");
    }
}
