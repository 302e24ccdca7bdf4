/*
 * The managers call init on the shared loader, which records each caller as a listener and starts
 * setup on the first call.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

/**
 * The ad networks' set-up, shared by the ads managers: ready once initialized; the managers that
 * wait for it are its listeners.
 */
public class AdsLoader {
    public boolean isReady;
    public final FeedListenerSet listeners = new FeedListenerSet();

    public void init(BaseAdsManager manager) {
        // Every call registers the manager, even after setup is done.
        listeners.register(manager);
        if (!isReady) {
            // The first manager's context starts setup; AdsInitializer's own flag still limits it
            // to one run per process.
            AdsInitializer.init(manager.context);
            isReady = true;
        }
    }
}
