/*
 * When performPlayClick runs, tracks a "video_pause" event through AdRequestBuilder.
 */
package zen;

/**
 * Pauses the inline video player.
 */
public class PauseAction implements Ad {

    @Override
    public void performPlayClick() {
        AdRequestBuilder.trackEvent("video_pause");
    }
}
