/*
 * When run, delivers a request result to the ads manager's listener. The listener is read from
 * listenerRef at run time, so a listener replaced in the meantime is the one used; nothing is sent
 * when it is absent or is not an AdsManagerListener.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * Tells an ads manager's listener how a request ended, on the manager's scheduler.
 */
public class ResultNotifyTask implements Runnable {
    private final BaseAdsManager manager;
    private final AdRequest2 request;
    private final int resultCode;

    public ResultNotifyTask(BaseAdsManager manager, AdRequest2 request, int resultCode) {
        this.manager = manager;
        this.request = request;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        Object listener = manager.listenerRef.get();
        if (listener instanceof AdsManagerListener) {
            ((AdsManagerListener) listener).onRequestResult(request, resultCode);
        }
    }
}
