/*
 * Posted after an ad loads; running it calls the manager's access$200 with false, the same step
 * AdReusedTask takes after an ad is reused.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * After an ad was loaded, the ads manager serves its waiting requests.
 */
public class AdLoadedTask implements Runnable {
    private final BaseAdsManager manager;

    public AdLoadedTask(BaseAdsManager manager, Ad ad) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BaseAdsManager.access$200(manager, false);
    }
}
