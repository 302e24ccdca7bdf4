/*
 * Callback base class for an AdFeedItemView; every method is a no-op, and onAdClicked returns
 * false so the view still opens the ad.
 */
package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;

public abstract class AdFeedItemListener {
    public AdFeedItemListener() {
    }

    public void onAdViewReady(AdFeedItemView adContentView) {
    }

    public void onAdLeftApplication(AdFeedItemView adContentView) {
    }

    public boolean onAdClicked(AdFeedItemView adContentView) {
        return false;
    }

    public void onAdError(AdFeedItemView adContentView, AdError error) {
    }

}
