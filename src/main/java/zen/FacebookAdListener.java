/*
 * Adapts the Facebook AdListener callbacks for one placement into static FacebookAdsManager
 * notifications. A loaded ad is wrapped in FacebookNativeAd with that placement and passed on,
 * while an error reports the placement with a block time. Clicks are ignored. The nested
 * FacebookNativeAd exposes the raw NativeAd and frees it on destroy.
 */
package zen;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.yandex.common.ads.facebook.FacebookAdsManager;

/**
 * Hears one Facebook native ad of a placement load or fail, and tells the ads manager.
 */
public class FacebookAdListener implements AdListener {
    private final FacebookAdsManager manager;
    private final String placementId;

    public FacebookAdListener(FacebookAdsManager manager, String placementId) {
        this.manager = manager;
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // The cast assumes this listener is set only on NativeAd instances.
        FacebookAdsManager.notifyAdLoaded(manager, new FacebookNativeAd((NativeAd) ad, placementId));
    }

    /** No fill blocks the placement for a minute, other errors for ten seconds. */
    @Override
    public void onError(com.facebook.ads.Ad ad, AdError error) {
        // A null error counts as a non-fill error and so gets the 10000 ms block.
        long block = error != null && error.getErrorCode() == AdError.NO_FILL_ERROR_CODE ? 60000L : 10000L;
        FacebookAdsManager.notifyAdFailedToLoad(manager, placementId, block);
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
    }

    /** One loaded Facebook native ad. */
    static final class FacebookNativeAd implements Ad {
        private final NativeAd ad;
        private final String placementId;

        FacebookNativeAd(NativeAd ad, String placementId) {
            this.ad = ad;
            this.placementId = placementId;
        }

        @Override
        public Object getNativeAd() {
            return ad;
        }

        @Override
        public String getPlacementId() {
            return placementId;
        }

        @Override
        public void destroy() {
            // Destroys the underlying SDK ad, so the wrapper must not be used afterwards.
            ad.destroy();
        }
    }
}
