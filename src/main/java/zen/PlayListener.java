/*
 * When performPlayClick runs, tracks a "video_play" event through AdRequestBuilder.
 */
package zen;

/**
 * Reports a video starting to play.
 */
public class PlayListener implements Ad {

    @Override
    public void performPlayClick() {
        AdRequestBuilder.trackEvent("video_play");
    }
}
