/*
 * Tied to one AdmobBannerAdsManager. On load it wraps the manager's banner view as an Ad and hands
 * it over; on failure it passes the placement and a block time.
 */
package zen;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.yandex.common.ads.admob.AdmobBannerAdsManager;

/**
 * Hears an AdMob banner load or fail and tells the ads manager; a failure blocks the placement
 * for a while (an hour when there is no fill, a minute otherwise).
 */
public class AdmobBannerAdListener extends AdListener {
    private final AdmobBannerAdsManager manager;

    public AdmobBannerAdListener(AdmobBannerAdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded() {
        // The view and placement are read when the load fires and held in final locals, so the Ad
        // keeps these values even if the manager's later change.
        final android.view.View view = AdmobBannerAdsManager.getAdView(manager);
        final String placementId = AdmobBannerAdsManager.getPlacementId(manager);
        // The Ad returns the same banner view from getView and getAd; its other methods keep the
        // empty defaults of Ad.
        AdmobBannerAdsManager.notifyAdLoaded(manager, new Ad() {
            @Override
            public android.view.View getView() {
                return view;
            }

            @Override
            public Object getAd() {
                return view;
            }

            @Override
            public String getPlacementId() {
                return placementId;
            }
        });
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Same rule as AdmobAdListener: only no-fill gets the long block, but the failure is
        // reported under the placement id rather than an ad unit id.
        long block = errorCode == AdRequest.ERROR_CODE_NO_FILL ? 3600000L : 60000L;
        AdmobBannerAdsManager.notifyAdFailedToLoad(manager, AdmobBannerAdsManager.getPlacementId(manager), block);
    }
}
