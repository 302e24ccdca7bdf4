/*
 * Every callback here is an empty no-op, so a subclass overrides only the ad events it needs, such
 * as closed or failed.
 */
package ly.persona.sdk.listener;

import ly.persona.sdk.model.Impression;

public class AdListener {

    public void onAdStartLoading() {
    }

    public void onAdLoaded() {
    }

    public void onAdShowed() {
    }

    public void onAdFailed(Throwable throwable) {
    }

    public void onAdClicked() {
    }

    public void onAdRewarded(Impression impression) {
    }

    public void onAdClosed() {
    }
}
