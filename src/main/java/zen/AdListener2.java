/*
 * Ads managers implement this; getAdsForPlace returns a raw List, which callers cast, as
 * AdProvider does to a List of Ad.
 */
package zen;

import java.util.List;

/**
 * An ads manager as the kit uses it: set up, asked for the ads of a place, told of connectivity,
 * swept and cleared.
 */
public interface AdListener2 {
    void init();

    List getAdsForPlace(AdRequest2 request);

    void destroyPlace(Object key);

    void onAdDestroyed(Ad ad);

    void onAdReused(Ad ad);

    void onConnectivityChanged(boolean connected, int networkType, String typeName);

    void sweep();

    void clear();
}
