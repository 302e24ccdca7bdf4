/*
 * Runnable that asks an ads manager to load an ad for one placement id, passing null as the second
 * argument, so the load can be posted to run later.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * Loads an ad of a placement again once its block has passed.
 */
public class PlaceLoadTask implements Runnable {
    private final BaseAdsManager manager;
    private final String placementId;

    public PlaceLoadTask(BaseAdsManager manager, String placementId) {
        this.manager = manager;
        this.placementId = placementId;
    }

    @Override
    public void run() {
        manager.loadAd(placementId, null);
    }
}
