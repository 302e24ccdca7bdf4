/*
 * No-op feed callbacks; onAdClick returning false lets the item view go on to open the ad.
 */
package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Ad;

public abstract class AdFeedListener {

    public void onPageLoaded(int pageIndex, int itemsReceived) {
    }

    public void onAdError(AdError adError) {
    }

    public boolean onAdClick(Ad ad, AdFeedItemView adFeedItemView) {
        return false;
    }

}
