package in.ubee.api.ads;

/**
 * Class used for notification/observing a {@link AdView}.
 * <p/>
 * <i>Any methods in this listener will be called on the UI thread,
 * so don't do any long blocking operations<i/>
 */
public abstract class AdViewListener {

    /**
     * Called when the {@link AdView} is done loading and ready to display.
     *
     * @param adView The {@link AdView} that has received the content
     */
    public void onAdViewReady(AdView adView) {
    }

    /**
     * Called when the user is about to leave the application as a result of
     * tapping an ad.
     *
     * @param adView The {@link AdView} that was clicked
     */
    public void onAdLeftApplication(AdView adView) {
    }

    /**
     * Called when the {@link AdView} received an error
     *
     * @param adView  The {@link AdView} that received the error
     * @param adError The specific error received. One of the possible values.<br>
     *                See the description of each {@link AdError} constant
     */
    public void onAdError(AdView adView, AdError adError) {
    }
}
