/*
 * Keeps cached campaigns keyed by impression id in insertion order, so getCurrent returns the
 * oldest entry and onShown removes it. Instance methods lock on the cache itself, while the
 * auto-caching flag is a volatile static shared by all placements.
 */
package ly.persona.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The campaigns of one placement that are stored and ready to show, at most three; the first one
 * is shown next.
 */
final class AdCache {

    private static final int SIZE = 3;
    private static volatile boolean autoCaching = true;
    /**
     * LinkedHashMap keeps insertion order; putting an impression id that is already present
     * replaces its entry but keeps its position.
     */
    private final Map<String, Campaign.CampaignEntry> entries = new LinkedHashMap<>();

    static boolean isAutoCaching() {
        return autoCaching;
    }

    static void setAutoCaching(boolean value) {
        autoCaching = value;
    }

    static boolean isPreCacheEnabled() {
        return autoCaching;
    }

    /**
     * With SIZE 3, two entries still leave room and three do not.
     */
    synchronized boolean hasFreeSpace() {
        return entries.size() < SIZE;
    }

    synchronized ArrayList<String> getCachedKeys() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(entries.keySet());
    }

    synchronized boolean contains(Campaign.CampaignEntry entry) {
        return entries.containsKey(entry.impressionId);
    }

    /** Takes up a video that an earlier run stored already. */
    boolean loadFromDisk(Campaign.CampaignEntry entry) {
        if (entry.isVideo() && entry.getVideoId() != null) {
            File file = NativeCacheManager.videoFile(entry.getVideoId());
            // A missing file also gives a length of 0, so only a stored video that is not empty is
            // taken up.
            if (file.length() > 0) {
                entry.videoFilePath = file.getPath();
                put(entry);
                return true;
            }
        }
        return false;
    }

    synchronized void markUsed(Campaign.CampaignEntry entry) {
        entry.setViewed(false);
    }

    synchronized void put(Campaign.CampaignEntry entry) {
        entries.put(entry.impressionId, entry);
    }

    synchronized Campaign.CampaignEntry getCurrent() {
        return entries.isEmpty() ? null : entries.values().iterator().next();
    }

    /** Drops the campaign that was just shown. */
    synchronized void onShown() {
        Campaign.CampaignEntry current = getCurrent();
        if (current != null) {
            entries.remove(current.impressionId);
        }
    }

    synchronized void clear() {
        entries.clear();
    }
}
