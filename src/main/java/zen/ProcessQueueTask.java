/*
 * Runnable that calls BaseAdsManager.access$200 on the given manager with false, so that call can
 * be posted and run later.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * Runs an ads manager's request queue.
 */
public class ProcessQueueTask implements Runnable {
    private final BaseAdsManager manager;

    public ProcessQueueTask(BaseAdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BaseAdsManager.access$200(manager, false);
    }
}
