/*
 * Adds no behaviour of its own: it passes the manager, request and result code to
 * ResultNotifyTask, whose run method notifies the listener.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * Tells an ads manager's listener how a request ended, on the manager's scheduler: the same work as
 * ResultNotifyTask, posted from the manager's other result path.
 */
public class RequestResultTask extends ResultNotifyTask {

    public RequestResultTask(BaseAdsManager manager, AdRequest2 request, int resultCode) {
        super(manager, request, resultCode);
    }
}
