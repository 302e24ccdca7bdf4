/*
 * Posted after an ad is reused; running it calls the manager's access$200 with false, as
 * AdLoadedTask does after a load.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * After an ad was put back, the ads manager serves its waiting requests.
 */
public class AdReusedTask implements Runnable {
    private final BaseAdsManager manager;

    public AdReusedTask(BaseAdsManager manager, Ad ad) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BaseAdsManager.access$200(manager, false);
    }
}
