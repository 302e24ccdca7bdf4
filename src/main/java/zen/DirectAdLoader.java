/*
 * Holds one param set and a listener. load calls back synchronously on the caller's thread, before
 * it returns.
 */
package zen;

import android.content.Context;

import com.yandex.common.ads.direct.DirectAdsManager;
import com.yandex.mobile.ads.AdRequestError;

/**
 * Loads Direct native ads for one set of params and tells its listener. The Direct SDK here is a
 * stand-in that serves no ads, so every load ends in "no fill" (code 4, retried in an hour).
 */
public class DirectAdLoader {
    /**
     * Error code placed in the AdRequestError that load reports.
     */
    static final int NO_FILL = 4;

    private final DirectAdParams params;
    private boolean destroyed;
    public DirectAdsManager listener;

    private DirectAdLoader(DirectAdParams params) {
        this.params = params;
    }

    public static DirectAdLoader create(Context context, DirectAdParams params) {
        return new DirectAdLoader(params);
    }

    public void load() {
        // load does nothing before a listener is set or after destroy. destroy also drops the
        // listener, so a later load cannot reach it.
        if (!destroyed && listener != null) {
            listener.onAdFailedToLoad(params.placementId, new AdRequestError(NO_FILL, "no ads"));
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
