/*
 * Calls destroy on the given ad when it is run, so whoever posts the task decides on which thread
 * and when that happens.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * Destroys an ad an ads manager let go of, on its scheduler.
 */
public class AdDestroyTask implements Runnable {
    private final Ad ad;

    public AdDestroyTask(BaseAdsManager manager, Ad ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.destroy();
    }
}
