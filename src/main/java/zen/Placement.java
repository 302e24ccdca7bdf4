/*
 * Keeps the ad pool of one placement for an ads manager. Loaded ads wait in cachedAds in arrival
 * order. countAvailable and takeAds both run expire first, which removes each expired ad and
 * reports it to the manager through onAdDestroyed. takeAds hands ads out oldest first and also
 * records them in the adsByPlace map, under the key of whatever they are shown for. blockedUntil
 * is a plain time value that callers set.
 */
package zen;

import com.yandex.common.ads.BaseAdsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ads of one placement: loaded ones waiting for a card, ones pending until the placement is
 * free, and until when loading is blocked (Long.MIN_VALUE-like -2147483648 while a load runs).
 */
public class Placement {
    public static final ReusePolicy reusePolicy = new ReusePolicy();

    private final String placementId;
    /**
     * The caller's map is kept as given, so the ads that takeAds hands out are added to the
     * caller's own lists.
     */
    private final Map<Object, List<Ad>> adsByPlace;
    private final BaseAdsManager manager;
    public final List<Ad> cachedAds = new ArrayList<>();
    public final List<Ad> pendingAds = new ArrayList<>();
    public long blockedUntil;

    @SuppressWarnings("unchecked")
    public Placement(String placementId, Map adsByPlace, BaseAdsManager manager) {
        this.placementId = placementId;
        this.adsByPlace = adsByPlace;
        this.manager = manager;
    }

    public void addAd(Ad ad) {
        cachedAds.add(ad);
    }

    /**
     * The extra argument is not used, and expired ads are dropped before the count is taken.
     */
    public int countAvailable(Object extra) {
        expire();
        return cachedAds.size();
    }

    /** Drops the loaded ads that have expired. */
    public void expire() {
        for (Iterator<Ad> it = cachedAds.iterator(); it.hasNext(); ) {
            Ad ad = it.next();
            if (ad.isExpired()) {
                it.remove();
                manager.onAdDestroyed(ad);
            }
        }
    }

    /** Hands up to count loaded ads to the object they are shown for. */
    public List<Ad> takeAds(Object key, Object extra, int count) {
        expire();
        List<Ad> taken = new ArrayList<>();
        while (taken.size() < count && !cachedAds.isEmpty()) {
            // Example: with 3 ads cached and a count of 2, the two oldest ads move out and one
            // stays cached.
            taken.add(cachedAds.remove(0));
        }
        // Nothing is recorded for a null key or when no ads were taken, so the map never gets an
        // empty list from this method.
        if (key != null && !taken.isEmpty()) {
            List<Ad> kept = adsByPlace.get(key);
            if (kept == null) {
                adsByPlace.put(key, kept = new ArrayList<>());
            }
            kept.addAll(taken);
        }
        return taken;
    }

    public void setBlockedUntil(long time) {
        blockedUntil = time;
    }

    public void release() {
        // Only the cached ads are destroyed; the pending list is just emptied.
        for (Ad ad : cachedAds) {
            ad.destroy();
        }
        cachedAds.clear();
        pendingAds.clear();
    }

    @Override
    public String toString() {
        return "Placement " + placementId;
    }

    /** A kept ad may be shown again while it has not expired. */
    public static final class ReusePolicy {
        public boolean isReusable(Ad ad) {
            return !ad.isExpired();
        }
    }
}
