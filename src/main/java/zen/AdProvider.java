/*
 * Maps provider names to ads managers. For an item it builds a one-off request named after the
 * provider, with the item held weakly as its reference, and returns that manager's ads.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Hands ad cards the ads of their provider ("facebook", "admob", "direct", "admob_banner"), from the
 * ads manager registered for it, kept per item; with no manager there are none.
 */
public class AdProvider {
    private final HashMap<String, BaseAdsManager> managers = new HashMap<>();

    public void register(String provider, BaseAdsManager manager) {
        // Registering the same provider again replaces the earlier manager.
        managers.put(provider, manager);
    }

    @SuppressWarnings("unchecked")
    public List<Ad> getAds(String provider, FeedItem item) {
        BaseAdsManager manager = managers.get(provider);
        if (manager == null) {
            return Collections.emptyList();
        }
        AdRequestBuilder b = AdRequest2.builder(provider);
        b.adRef = item;
        List<Ad> ads = manager.getAdsForPlace(b.build());
        // A null answer from the manager becomes an empty list, so this method never returns null.
        return ads == null ? Collections.<Ad>emptyList() : ads;
    }
}
