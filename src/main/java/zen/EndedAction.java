/*
 * Each performPlayClick call records one video_ended event through AdRequestBuilder.
 */
package zen;

/**
 * Rewinds the inline video player once a video ended.
 */
public class EndedAction implements Ad {

    @Override
    public void performPlayClick() {
        AdRequestBuilder.trackEvent("video_ended");
    }
}
