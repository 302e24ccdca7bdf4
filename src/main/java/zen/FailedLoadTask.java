/*
 * Runnable that, when run, calls BaseAdsManager.access$200 with the manager given at construction
 * and the flag true.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * After a placement failed to load, the ads manager serves its waiting requests with what it has.
 */
public class FailedLoadTask implements Runnable {
    /**
     * Kept so that run() can act on this manager later, on whichever thread runs the task.
     */
    private final BaseAdsManager manager;

    public FailedLoadTask(BaseAdsManager manager, String placementId) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BaseAdsManager.access$200(manager, true);
    }
}
