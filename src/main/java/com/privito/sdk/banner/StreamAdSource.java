/*
 * Keeps a per-ad-unit buffer of preloaded native ads. Instances live in a static map, so callers
 * asking for the same ad unit id share one instance until removeInstance drops it. Loading is
 * scheduled by posting a runnable to the handler, and new NativeAd loads start only when no
 * earlier batch is still pending. Each ready ad that finishes loading moves from the loading queue
 * into the entry list and may evict a shown or expired entry. Callers take ads in round-robin
 * order with dequeueAd, while ad events go to weakly held callbacks and availability listeners;
 * the PhasedLoadable callbacks cap how many unshown buffered ads may carry video.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;

import com.privito.sdk.listeners.AdCallback;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link StreamAdSource} is an entity for holding NativeAd objects.
 * If you want to use StreamAdSource explicitly in your app
 * you should obtain an instance of that class via
 * {@link #getInstance(Context, String)} method and call
 * {@link #loadAd(AdEventCallback, AvailabilityListener)}:
 * <code>
 * StreamAdSource adSource = StreamAdSource.getInstance(this, adUnit);
 * adSource.loadAd(adCallbacksListener, availabilityListener);
 * </code>
 * where the {@link AdEventCallback} callback object will be forwarded ad events,
 * and availabilityListener will be notified when ads become available,
 * so they can be taken via {@link #dequeueAd()}.
 */
@Keep
@SuppressWarnings("unused")
public class StreamAdSource implements AdCallback, PhasedLoadable.Listener {

    /**
     * Static instances
     */
    private static final HashMap<String, StreamAdSource> INSTANCES = new HashMap<>();

    /**
     * Instance members
     */
    @NonNull
    private final String adUnitId;
    /**
     * Handler on which loadAdRunnable is posted; the no-argument constructor binds it to the
     * looper of the constructing thread, so performLoadAd runs there.
     */
    @NonNull
    private final Handler handler;
    /**
     * Ads whose load has started but has not yet reported success or failure; performLoadAd starts
     * a new batch only when this queue is empty, so at most one batch is in flight.
     */
    @NonNull
    @VisibleForTesting
    private final Deque<NativeAd> loadingNativeAds;
    /**
     * Weak reference so the source does not keep the caller's Context alive; once it is cleared or
     * collected, performLoadAd stops creating ads.
     */
    @Nullable
    @VisibleForTesting
    WeakReference<Context> weekContext;
    /**
     * Replaced as a whole by setSettings; ttlMillis is read only when an Entry is created, so
     * existing entries keep their expiry.
     */
    @NonNull
    @VisibleForTesting
    StreamSettings settings;
    @NonNull
    private final AdEventDispatcher adEventCallbacks = new AdEventDispatcher();
    /**
     * Ready ads in dequeue order: dequeueAd rotates from the head to the tail, and onAdLoaded
     * appends new ones at the tail.
     */
    @VisibleForTesting
    @NonNull
    List<Entry> entries;
    /**
     * Availability listeners held weakly; cleared references stay in the list and are skipped when
     * notifying.
     */
    @NonNull
    private final LinkedList<WeakReference<AvailabilityListener>> listenerRefs = new LinkedList<>();
    @NonNull
    private final Runnable loadAdRunnable;
    /**
     * Upper bound on ads started in one batch, recomputed from the context and maxAds whenever the
     * context or settings change.
     */
    @VisibleForTesting
    private int threadCount;


    /**
     * Instance methods
     */

    @UiThread
    private StreamAdSource(@NonNull String adUnitId) {
        // Uses default settings (min 1, max 3, max video 2, 30-minute TTL) and a Handler bound to
        // the calling thread's looper.
        this(adUnitId, new StreamSettings.StreamSettingsBuilder().build(), new ArrayDeque<NativeAd>(), new Handler());
    }

    @UiThread
    @VisibleForTesting
    StreamAdSource(@NonNull String adUnitId,
                   @NonNull StreamSettings settings,
                   @NonNull Deque<NativeAd> loadingNativeAds,
                   @NonNull Handler handler) {

        this.handler = handler;
        this.adUnitId = adUnitId;
        entries = new ArrayList<>(settings.capacity.maxAds);
        this.settings = settings;
        this.loadingNativeAds = loadingNativeAds;
        // One reusable runnable, so tryLoadAd posts the same object each time; several queued
        // posts each run performLoadAd, and the empty-queue check there keeps them from starting
        // overlapping batches.
        loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                performLoadAd();
            }
        };
    }

    /**
     * Creates or retrieves existing (if any) ad source for the given ad unit id
     *
     * @param context current {@link Context} object
     * @param adId    ad unit id
     * @return instance of new (or existing) ad source object
     */
    @NonNull
    public synchronized static StreamAdSource getInstance(@NonNull Context context, @NonNull String adId) {
        // Synchronized on the class, so two threads asking for a new id cannot both create an
        // instance; the context is refreshed on every call, which also recomputes threadCount.
        StreamAdSource result = INSTANCES.get(adId);

        if (result == null) {
            result = new StreamAdSource(adId);
            INSTANCES.put(adId, result);
        }

        result.setContext(context);
        return result;
    }

    /**
     * Drops the shared instance for the id and returns whatever the map held; a later getInstance
     * builds a fresh one with default settings.
     */
    @Keep
    @NonNull
    synchronized static StreamAdSource removeInstance(@NonNull String adId) {
        return INSTANCES.remove(adId);
    }

    @Override
    public synchronized void onAdLoaded(@NonNull Object ad) {
        if (ad instanceof NativeAd) {
            // Only ads still in the loading queue count, matched by id; events for unknown or
            // already handled ads are ignored, and the queued instance is used rather than the
            // argument.
            NativeAd nativeAd = findLoadingAd((NativeAd) ad);
            if (nativeAd != null) {
                // A ready ad is buffered; otherwise it is torn down and only removed from the
                // loading queue.
                if (nativeAd.isReady()) {
                    // replace the most idle ad if it has already been shown or has expired
                    if (!entries.isEmpty()) {
                        // COMPARATOR makes the maximum the least useful entry: shown before
                        // unshown, then expired before live, then highest hitCount. It is evicted
                        // only if shown or expired, so a buffer of fresh unshown ads grows by one
                        // instead.
                        Entry entry = Collections.max(entries, COMPARATOR);
                        if (entry.impressionRecorded || entry.isExpired()) {
                            // destroyPending marks ads held by this buffer: cleared on eviction,
                            // set when added.
                            entry.nativeAd.destroyPending = false;
                            entries.remove(entry);
                        }
                    }

                    nativeAd.destroyPending = true;
                    entries.add(new Entry(nativeAd, settings.ttlMillis));
                } else {
                    nativeAd.onActivityDestroyed();
                }

                // Once the last load of a batch leaves the queue, the posted performLoadAd can
                // start the next batch.
                loadingNativeAds.remove(nativeAd);
                tryLoadAd();

                // Listeners are told after every load that leaves at least minAds buffered, so
                // with minAds 1 each successful load notifies.
                if (entries.size() >= settings.capacity.minAds) {
                    notifyAdsAvailable();
                }

                adEventCallbacks.onAdLoaded();
            }
        }
    }

    @Override
    public synchronized void onAdFailed(@NonNull Object ad, ResponseStatus responseStatus) {
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = findLoadingAd((NativeAd) ad);
            if (nativeAd != null) {
                // A failed ad is destroyed and dropped; no reload is posted here, so the next
                // batch waits for another trigger such as loadAd, dequeueAd or an open.
                nativeAd.onActivityDestroyed();
                loadingNativeAds.remove(nativeAd);
                adEventCallbacks.onAdFailed(responseStatus);
            }
        }
    }

    @Override
    public synchronized void onAdOpened(@NonNull Object ad) {
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;

            // Marking the entry shown makes it an eviction candidate and counts it as replaceable
            // in performLoadAd, hence the reload request.
            for (Entry entry : entries) {
                if (nativeAd.id.equals(entry.nativeAd.id)) {
                    entry.impressionRecorded = true;
                    tryLoadAd();
                    break;
                }
            }

            adEventCallbacks.onAdOpened();
        }
    }

    @Override
    public synchronized void onAdClicked(@NonNull Object ad) {
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;

            for (Entry entry : entries) {
                // A click on an ad whose impression was not yet recorded is handled as an open
                // first, so listeners see onAdOpened before onAdClicked.
                if (nativeAd.id.equals(entry.nativeAd.id) && !entry.impressionRecorded) {
                    onAdOpened(ad);
                    break;
                }
            }

            adEventCallbacks.onAdClicked();
        }
    }

    @Override
    public synchronized void onAdClosed(@NonNull Object ad) {
        // Forwarded only for native ads; the buffer is left unchanged.
        if (ad instanceof NativeAd) {
            adEventCallbacks.onAdClosed();
        }
    }

    @Override
    public synchronized void onAdCompleted(@NonNull Object ad) {
        if (ad instanceof NativeAd) {
            adEventCallbacks.onAdCompleted();
        }
    }

    @VisibleForTesting
    synchronized void setContext(@NonNull Context context) {
        // Each call replaces the weak context, so the most recent caller's context is used for new
        // loads.
        weekContext = new WeakReference<>(context);
        threadCount = ThreadUtils.getThreadCount(context, settings.capacity.maxAds);
    }

    /**
     * Loads new ad into cyclic cache if necessary
     *
     * @param adCallback callback
     */
    public synchronized void loadAd(@Nullable AdEventCallback adCallback, @Nullable AvailabilityListener listener) {
        // Listeners and callbacks accumulate across calls and are not removed here; a null
        // argument is wrapped too and skipped on dispatch because its reference yields null.
        listenerRefs.add(new WeakReference<AvailabilityListener>(listener));
        adEventCallbacks.addListener(adCallback);
        tryLoadAd();
    }

    void clear() {
        // Not synchronized. Clearing the context stops future loads; buffered ads are torn down
        // but their entries stay in the list.
        if (weekContext != null) {
            weekContext.clear();
        }

        for (Entry entry : entries) {
            entry.nativeAd.onActivityDestroyed();
        }
    }

    /**
     * Sets new stream ad settings and recalculates the thread count.
     * Ads already in the buffer keep the settings they were added with.
     *
     * @param ttl            [OPTIONAL] time in milliseconds a newly loaded ad stays usable
     * @param inFeedCapacity [OPTIONAL] buffer capacity limitations
     */
    public synchronized void setSettings(@Nullable Long ttl, @Nullable InFeedCapacity inFeedCapacity) {
        // Null arguments fall back to defaults, so passing null for ttl resets it to 30 minutes
        // rather than keeping the current value.
        settings = new StreamSettings.StreamSettingsBuilder()
                .setTtlMillis(ttl)
                .setCapacity(inFeedCapacity)
                .build();

        Context context = weekContext == null ? null : weekContext.get();
        // Without a live context threadCount keeps its old value until the next setContext.
        if (context != null) {
            threadCount = ThreadUtils.getThreadCount(context, settings.capacity.maxAds);
        }
    }

    /**
     * Retrieves currently active native ad from internal buffer
     *
     * @return active {@link NativeAd} object from internal ad pool or null if there are no suitable display candidates
     */
    @Nullable
    public synchronized NativeAd dequeueAd() {
        NativeAd result = null;

        // Posting a load first lets the buffer refill later, even when this call returns null.
        tryLoadAd();

        if (!entries.isEmpty()) {
            // Round-robin: the head is taken and, if still live, counted and moved to the tail;
            // with entries [A, B, C] the call returns A and leaves [B, C, A]. An expired head is
            // dropped without being reinserted, and null is returned even if later entries are
            // live.
            Entry entry = entries.remove(0);
            if (entry != null && !entry.isExpired()) {
                entry.hitCount++;
                entries.add(entry);
                result = entry.nativeAd;
            }
        }

        return result;
    }

    private void tryLoadAd() {
        // Posting defers the work out of the current call; performLoadAd runs later on the
        // handler's thread and takes the lock itself.
        handler.post(loadAdRunnable);
    }

    private synchronized void performLoadAd() {
        Context context = weekContext == null ? null : weekContext.get();

        // Nothing starts without a context or while a batch is pending.
        if (context != null && loadingNativeAds.isEmpty()) {
            // Free slots are filled first; with maxAds 3 and 1 entry this is 2.
            int minCount = settings.capacity.maxAds - entries.size();
            // When the buffer is full, only shown or expired entries are replaced: 3 entries with
            // one shown gives 1, and none shown or expired gives 0, so no load starts.
            if (minCount <= 0) {
                int count = 0;
                for (Entry entry : entries) {
                    if (entry.impressionRecorded || entry.isExpired()) {
                        count += 1;
                    }
                }
                minCount = count;
            }
            // The queue is empty here, so available equals threadCount; with minCount 2 and
            // threadCount 1 a single ad is requested.
            int available = threadCount - loadingNativeAds.size();
            int requiredCount = minCount > available ? available : minCount;

            if (requiredCount > 0) {
                for (int i = 0; i < requiredCount; i++) {
                    // The application context keeps loading ads from holding the caller's Context;
                    // this source receives both the ad events and the phased-loading callbacks.
                    NativeAd nativeAd = new NativeAd(context.getApplicationContext(), adUnitId, null, this, this, null);
                    // An ad is started only after it is queued, so findLoadingAd can match its
                    // callbacks.
                    if (loadingNativeAds.add(nativeAd)) {
                        nativeAd.startLoading();
                    }
                }
            }
        }
    }

    /**
     * Matches by id against buffered entries only; ads still loading give false.
     */
    public synchronized boolean hasAd(@NonNull NativeAd nativeAd) {
        for (Entry entry : entries) {
            if (nativeAd.id.equals(entry.nativeAd.id)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private NativeAd findLoadingAd(@NonNull NativeAd nativeAd) {
        for (NativeAd next : loadingNativeAds) {
            if (nativeAd.id.equals(next.id)) {
                return next;
            }
        }
        return null;
    }

    private synchronized void notifyAdsAvailable() {
        for (WeakReference<AvailabilityListener> listenerRef : listenerRefs) {
            AvailabilityListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAdsAvailable();
            }
        }
    }

    public void dump(@NonNull Printer pw, @NonNull String pre) {
        // Writes a diagnostic tree: a header with the ad unit id and identity hash, then each
        // loading ad and each buffered ad indented beneath it.
        pw.println(pre + "StreamAdSource (adUnitId:" + adUnitId + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");

        pw.println(pre + "  loadingNativeAds:");
        for (NativeAd nativeAd : loadingNativeAds) {
            nativeAd.dump(pw, pre + "    ");
        }
        pw.println(pre + "  entries:");
        for (Entry entry : entries) {
            entry.nativeAd.dump(pw, pre + "    ");
        }
    }

    public interface AvailabilityListener {
        /**
         * This method will be called when the number of pre-loaded ads
         * reaches the minimum buffer capacity
         */
        void onAdsAvailable();
    }

    @Override
    public synchronized void onResourcesLoaded(@NonNull PhasedLoadable source) {
        // Decides video for each phased source: not allowed completes at once; under maxVideoAds
        // it asks for an asynchronous check answered in onVideoChecked; at the cap video is turned
        // off before completing. With maxVideoAds 2 and two unshown buffered video ads, a third
        // loads without video.
        if (!source.isVideoAllowed()) {
            source.completeLoading();
        } else if (getAvailableVideosCount(source) < settings.capacity.maxVideoAds) {
            source.checkVideoAvailable(this);
        } else {
            source.setVideoAvailable(false);
            source.completeLoading();
        }
    }

    @Override
    public synchronized void onVideoChecked(boolean available, @NonNull PhasedLoadable source) {
        // The count is taken again because entries may change while the check runs.
        source.setVideoAvailable(available && (getAvailableVideosCount(source) < settings.capacity.maxVideoAds));
        source.completeLoading();
    }

    /**
     * Counts unshown buffered ads whose adapter is phased and has video available, excluding the
     * source being decided so it does not count against itself.
     */
    private synchronized int getAvailableVideosCount(@NonNull PhasedLoadable skip) {
        int result = 0;
        for (Entry entry : entries) {
            if (entry.impressionRecorded == false
                    && entry.nativeAd.currentAdapter instanceof PhasedLoadable) {
                PhasedLoadable adapter = (PhasedLoadable) entry.nativeAd.currentAdapter;
                result += (adapter != skip && adapter.isVideoAvailable()) ? 1 : 0;
            }
        }
        return result;
    }

    /**
     * Fans each event out to weakly held callbacks in the order they were added, skipping
     * collected or null ones.
     */
    private static class AdEventDispatcher implements AdEventCallback {

        @NonNull
        private final LinkedList<WeakReference<AdEventCallback>> listeners = new LinkedList<>();

        AdEventDispatcher() {
        }

        private synchronized void addListener(@Nullable AdEventCallback listener) {
            listeners.add(new WeakReference<>(listener));
        }

        @Override
        public synchronized void onAdLoaded() {
            for (WeakReference<AdEventCallback> listenerRef : listeners) {
                AdEventCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }

        @Override
        public synchronized void onAdFailed(ResponseStatus status) {
            for (WeakReference<AdEventCallback> listenerRef : listeners) {
                AdEventCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onAdFailed(status);
                }
            }
        }

        @Override
        public synchronized void onAdOpened() {
            for (WeakReference<AdEventCallback> listenerRef : listeners) {
                AdEventCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        }

        @Override
        public synchronized void onAdClicked() {
            for (WeakReference<AdEventCallback> listenerRef : listeners) {
                AdEventCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }

        @Override
        public synchronized void onAdClosed() {
            for (WeakReference<AdEventCallback> listenerRef : listeners) {
                AdEventCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        }

        @Override
        public synchronized void onAdCompleted() {
            for (WeakReference<AdEventCallback> listenerRef : listeners) {
                AdEventCallback listener = listenerRef.get();
                if (listener != null) {
                    listener.onAdCompleted();
                }
            }
        }
    }

    @VisibleForTesting
    static final class StreamSettings {

        @NonNull
        final Capacity capacity;
        /**
         * Lifetime given to each new Entry; 30 minutes unless set.
         */
        final long ttlMillis;

        private StreamSettings(@NonNull Capacity capacity, long ttlMillis) {
            this.capacity = capacity;
            this.ttlMillis = ttlMillis;
        }

        @VisibleForTesting
        static final class Capacity {

            /**
             * minAds is the buffered count that triggers onAdsAvailable, maxAds the buffer's fill
             * target, maxVideoAds the cap on unshown buffered ads with video.
             */
            final int minAds;
            final int maxAds;
            final int maxVideoAds;

            private Capacity(int minAds, int maxAds, int maxVideoAds) {
                this.minAds = minAds;
                this.maxAds = maxAds;
                this.maxVideoAds = maxVideoAds;
            }

            @VisibleForTesting
            static class CapacityBuilder {

                @Nullable
                private Integer minAds = null;
                @Nullable
                private Integer maxAds = null;
                @Nullable
                private Integer maxVideoAds = null;

                CapacityBuilder(@NonNull InFeedCapacity source) {
                    minAds = source.minAds;
                    maxAds = source.maxAds;
                    maxVideoAds = source.maxVideoAds;
                }

                CapacityBuilder() {
                }

                @NonNull
                public Capacity build() {
                    // Defaults are minAds 1, maxAds 3 and maxVideoAds 2, written back into the
                    // builder fields.
                    if (minAds == null) {
                        minAds = 1;
                    }

                    if (maxAds == null) {
                        maxAds = 3;
                    }

                    if (maxVideoAds == null) {
                        maxVideoAds = 2;
                    }

                    return new Capacity(minAds, maxAds, maxVideoAds);
                }
            }
        }

        static class StreamSettingsBuilder {

            @Nullable
            private Capacity.CapacityBuilder capacityBuilder = null;
            @Nullable
            private Long ttlMillis = null;

            @NonNull
            StreamSettingsBuilder setCapacity(@Nullable InFeedCapacity inFeedCapacity) {
                // A null capacity discards any earlier builder, so build falls back to all
                // capacity defaults.
                capacityBuilder = inFeedCapacity == null ? null : new Capacity.CapacityBuilder(inFeedCapacity);
                return this;
            }

            @NonNull
            StreamSettingsBuilder setTtlMillis(@Nullable Long ttlMillis) {
                this.ttlMillis = ttlMillis;
                return this;
            }

            @NonNull
            public StreamSettings build() {
                final long HALF_HOUR_MILLIS = 1000L * 60 * 30; // 30 minutes

                if (capacityBuilder == null) {
                    capacityBuilder = new Capacity.CapacityBuilder();
                }

                if (ttlMillis == null) {
                    ttlMillis = HALF_HOUR_MILLIS;
                }

                return new StreamSettings(capacityBuilder.build(), ttlMillis);
            }
        }

    }

    /**
     * The entity class is to combine NativeAd object with several statistics parameters
     */
    @VisibleForTesting
    static class Entry {

        @NonNull
        final NativeAd nativeAd;

        /**
         * Set when the ad is opened or clicked; shown entries are preferred for replacement and
         * excluded from the video count.
         */
        boolean impressionRecorded;
        /**
         * Times dequeueAd has returned this entry; it breaks ties in the comparator.
         */
        int hitCount;
        long expiryMillis;

        Entry(@NonNull NativeAd nativeAd, long ttlMillis) {
            this(nativeAd, false, 0, ttlMillis);
        }

        Entry(@NonNull NativeAd nativeAd, boolean impressionRecorded, int hitCount, long ttlMillis) {
            this.nativeAd = nativeAd;
            this.impressionRecorded = impressionRecorded;
            this.hitCount = hitCount;
            // Absolute deadline on the uptime clock, which does not advance during deep sleep, so
            // the real-time lifetime can exceed ttlMillis.
            this.expiryMillis = SystemClock.uptimeMillis() + ttlMillis;
        }

        boolean isExpired() {
            return expiryMillis <= SystemClock.uptimeMillis();
        }
    }

    /**
     * Orders entries so that shown entries come last, then expired ones,
     * then the most often dequeued ones; the maximum is the first candidate for replacement.
     */
    static class EntryComparator implements Comparator<Entry> {
        @Override
        public int compare(Entry r1, Entry r2) {
            return compareEntries(r1, r2);
        }

        public int compareEntries(Entry r1, Entry r2) {
            // Keys in priority order: impressionRecorded (true is greater), then isExpired (true
            // is greater), then hitCount ascending. An unshown expired entry with hitCount 0 is
            // greater than an unshown live one with hitCount 5, since expiry is checked before
            // hits.
            return r1.impressionRecorded && !r2.impressionRecorded ? 1 : (!r1.impressionRecorded && r2.impressionRecorded ? -1 : (r1.isExpired() && !r2.isExpired() ? 1 : (!r1.isExpired() && r2.isExpired() ? -1 : (r1.hitCount < r2.hitCount ? -1 : (r1.hitCount > r2.hitCount ? 1 : 0)))));
        }
    }

    /**
     * Shared stateless instance used by onAdLoaded to pick the eviction candidate.
     */
    @NonNull
    private static final EntryComparator COMPARATOR = new EntryComparator();
}
