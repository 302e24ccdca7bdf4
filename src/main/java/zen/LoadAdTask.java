/*
 * Packs a manager, a placement id and extras into a Runnable, so the load can be scheduled and
 * later run with the values given at construction.
 */
package zen;

import android.os.Bundle;

import com.yandex.common.ads.BaseAdsManager;

/**
 * Loads an ad of a placement, on the ads manager's scheduler.
 */
public class LoadAdTask implements Runnable {
    private final BaseAdsManager manager;
    private final String placementId;
    private final Bundle extra;

    public LoadAdTask(BaseAdsManager manager, String placementId, Bundle extra) {
        this.manager = manager;
        this.placementId = placementId;
        this.extra = extra;
    }

    @Override
    public void run() {
        manager.loadAd(placementId, extra);
    }
}
