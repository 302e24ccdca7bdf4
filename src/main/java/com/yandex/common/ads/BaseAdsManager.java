/*
 * Hands out ads to callers keyed by an arbitrary object and coordinates the loading of more ads
 * per placement. Requests arrive through getAdsForPlace, which answers from the per-key cache or a
 * Placement's stock, or calls processRequest to either resolve them at once or queue them in
 * pendingRequests. At most one request (currentRequest) waits for a load at a time. onAdLoaded,
 * onAdFailedToLoad and the scheduled queue runnable call processQueue, which settles that request
 * and drains the queue. Each outcome is reported asynchronously by posting task objects to the
 * scheduler.
 */
package com.yandex.common.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import zen.PrecacheMode;
import zen.RequestResult;
import zen.ResultStatus;
import zen.Scheduler;
import zen.AdsEnvironment;
import zen.AdsLoader;
import zen.AdRequestBuilder;
import zen.Ad;
import zen.Logger2;
import zen.AdsInitializer;
import zen.AdRequest2;
import zen.ResultCode;
import zen.FillStrategy;
import zen.AdListener2;
import zen.AdsManagerListener;
import zen.ProcessQueueTask;
import zen.RequestResultTask;
import zen.ResultNotifyTask;
import zen.LoadAdTask;
import zen.PlaceLoadTask;
import zen.AdLoadedTask;
import zen.FailedLoadTask;
import zen.AdDestroyTask;
import zen.AdReusedTask;
import zen.PlacementIdMatcher;
import zen.RequestMatcher;
import zen.Placement;

/**
 * Shared load state lives in Placement.blockedUntil: the Integer.MIN_VALUE sentinel means waiting
 * for a load result, a positive value is an elapsed-realtime deadline, and zero or a past time
 * means free.
 */
public abstract class BaseAdsManager implements Ad, AdListener2 {

    // Marker stored for a place whose ads are still being requested.
    private static final List EMPTY_LIST = new LinkedList();

    public final Context context;
    public final WeakReference listenerRef;
    public final Scheduler handler;
    public final AdsLoader adsLoader;
    /**
     * Weak keys, so a caller's entry disappears once its key object is collected; values are the
     * ads given to that key, or the EMPTY_LIST marker while a request for it is in flight.
     */
    private final Map adsByPlace = new WeakHashMap();
    private final Map placements = new HashMap();
    private final PrecacheMode precacheMode;
    /**
     * Queued requests in arrival order; addRequest keeps at most one request per RequestMatcher
     * match.
     */
    private final List pendingRequests = new LinkedList();
    /**
     * Non-null while a load has been started for this request, which also makes isLoading true and
     * keeps processRequest from starting another.
     */
    private AdRequest2 currentRequest = null;
    /**
     * A single instance is kept so scheduleProcessRequestsQueue can cancel a previously posted run
     * before posting again.
     */
    private Runnable processQueueRunnable = new ProcessQueueTask(this);
    public static final Logger2 LOG = Logger2.get("BaseAdsManager");
    static final String TAG = "BaseAdsManager";

    /**
     * Keeps the application context rather than the given one, and holds the listener only weakly
     * so this manager does not keep it reachable.
     */
    public BaseAdsManager(Context context, PrecacheMode precacheMode, AdsManagerListener listener) {
        this.context = context.getApplicationContext();
        this.handler = Scheduler.create();
        this.listenerRef = new WeakReference(listener);
        this.precacheMode = precacheMode;
        this.adsLoader = AdsEnvironment.getInstance().getAdsLoader();
    }

    /**
     * Passes the current clock to setBlockedUntil for every placement still on the waiting
     * sentinel, so isPlacementAvailable then treats it as free; used when a new request, a load or
     * reconnection should let waiting placements be retried.
     */
    private void startBlockTimers() {
        Iterator iterator = this.placements.values().iterator();
        while (iterator.hasNext()) {
            Placement placement = (Placement) iterator.next();
            if (placement.blockedUntil == -2147483648L) {
                placement.setBlockedUntil(SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Returns ads only when the request resolves immediately; otherwise null, with the outcome
     * reported later through posted tasks. A blocked placement gets NOT_AVAILABLE plus a queued
     * retry, and a busy manager just queues the request behind currentRequest.
     */
    private List processRequest(@NonNull AdRequest2 request) {
        List ads = null;
        startBlockTimers();
        boolean canLoadNow = isPlacementAvailable(request.placementId);
        boolean loading = isLoading();
        if (!canLoadNow) {
            addRequest(request, false);
            postRequestResult(request, ResultCode.NOT_AVAILABLE);
            if (!loading) {
                // Runs the queue at once only when no load is in flight, because an in-flight load
                // will run processQueue itself when it finishes.
                scheduleProcessRequestsQueue(0);
            }
        } else if (loading) {
            addRequest(request, false);
        } else {
            RequestResult result = resolveRequest(request, false);
            maybePrecache(request, result);
            postResultStatus(request, result);
            if (result.status == ResultStatus.Processing) {
                this.currentRequest = request;
            } else if (result.status == ResultStatus.Shifted) {
                addRequest(request, false);
                scheduleProcessRequestsQueue(0);
            }
            ads = result.ads;
        }
        return ads;
    }

    @SuppressWarnings("unchecked")
    private RequestResult resolveRequest(@NonNull AdRequest2 request, boolean force) {
        RequestResult result;
        List ads;
        Object key;
        if (request.adRef != null) {
            key = request.adRef.get();
            if (key == null) {
                return RequestResult.of(ResultStatus.Dropped, null);
            }
        } else {
            key = null;
        }
        Placement place = getPlacement(request.placementId, true);
        place.expire();
        // A keyless request only tops up the placement: it loads when fewer than count ads are
        // available and otherwise completes with no ads.
        if (request.adRef == null) {
            if (getPlacement(request.placementId, true).countAvailable(request.extra) < request.count && !force) {
                postLoadAd(request.placementId, request.bundle);
                result = RequestResult.of(ResultStatus.Processing, null);
            } else {
                result = RequestResult.of(ResultStatus.Processed, null);
            }
        } else {
            int numNeed;
            List chunk;
            switch (request.fillStrategy) {
                case FILL_ALL:
                    place = getPlacement(request.placementId, true);
                    ads = (List) this.adsByPlace.get(key);
                    if (ads != null && ads != EMPTY_LIST) {
                        numNeed = ads.size();
                    } else {
                        numNeed = 0;
                    }
                    // Counts only real ads already given to the key. Example: count 3 with 1 ad
                    // held gives needToLoad 2; if the placement has just 1 available and force is
                    // false, a load is posted instead of taking a partial chunk.
                    int needToLoad = Math.max(0, request.count - numNeed);
                    if (needToLoad > place.countAvailable(request.extra) && !force) {
                        postLoadAd(request.placementId, request.bundle);
                        result = RequestResult.of(ResultStatus.Processing, null);
                        break;
                    }
                    // When force lets a short placement through, takeAds may return fewer ads than
                    // asked, giving Shifted with the partial list below, or null, giving Shifted
                    // with none.
                    chunk = place.takeAds(key, request.extra, needToLoad);
                    if (chunk == null) {
                        result = RequestResult.of(ResultStatus.Shifted, null);
                        break;
                    }
                    if (ads != null && ads != EMPTY_LIST) {
                        ads.addAll(chunk);
                    } else {
                        ads = chunk;
                        this.adsByPlace.put(key, chunk);
                    }
                    if (chunk.size() < needToLoad) {
                        result = RequestResult.of(ResultStatus.Shifted, ads);
                        break;
                    }
                    result = RequestResult.of(ResultStatus.Processed, ads);
                    break;
                default:
                    // Any other strategy takes nothing here: a key that already holds real ads is
                    // complete as it is.
                    ads = (List) this.adsByPlace.get(key);
                    if (ads != null && ads != EMPTY_LIST) {
                        result = RequestResult.of(ResultStatus.Processed, ads);
                        break;
                    }
                    numNeed = getPlacement(request.placementId, true).countAvailable(request.extra);
                    if (request.count > numNeed) {
                        if (force) {
                            result = RequestResult.of(ResultStatus.Shifted, null);
                            break;
                        }
                        postLoadAd(request.placementId, request.bundle);
                        result = RequestResult.of(ResultStatus.Processing, null);
                        break;
                    }
                    // Enough ads are available, so the key's marker is removed; the next
                    // getAdsForPlace call with AVAILABLE then finds no entry and takes the ads
                    // from the placement, which postResultStatus announces as READY.
                    this.adsByPlace.remove(key);
                    result = RequestResult.of(ResultStatus.Processed, null);
                    break;
            }
        }
        return result;
    }

    /**
     * Removes and returns the first queued request, in queue order, whose placement is not
     * blocked, skipping blocked ones in place; null if none qualifies.
     */
    private AdRequest2 pollNextRequest() {
        AdRequest2 current = null;
        Iterator iterator = this.pendingRequests.iterator();
        while (iterator.hasNext()) {
            AdRequest2 request = (AdRequest2) iterator.next();
            if (isPlacementAvailable(request.placementId)) {
                iterator.remove();
                current = request;
                break;
            }
        }
        return current;
    }

    @Nullable
    public final Placement getPlacement(String placementId, boolean create) {
        Placement place = (Placement) this.placements.get(placementId);
        if (place == null && create) {
            place = new Placement(placementId, this.adsByPlace, this);
            this.placements.put(placementId, place);
        }
        return place;
    }

    private void postLoadAd(String placementId, @Nullable Bundle extra) {
        this.handler.post(new LoadAdTask(this, placementId, extra));
    }

    /**
     * Only in PRECACHE_LAZY mode, and only after a keyed request was fully processed while its
     * placement still caches ads, issues a follow-up FILL_ALL request with the same placement,
     * count and bundle through getAdsForPlace so the placement's stock is topped up again.
     */
    private void maybePrecache(AdRequest2 request, RequestResult result) {
        switch (this.precacheMode) {
            case PRECACHE_LAZY:
                if (result.status == ResultStatus.Processed && request.adRef != null) {
                    Placement place = getPlacement(request.placementId, false);
                    if (place != null && place.cachedAds.size() > 0) {
                        String placementId = request.placementId;
                        int count = request.count;
                        Bundle extra = request.bundle;
                        AdRequestBuilder builder = AdRequest2.builder(placementId);
                        builder.count = count;
                        builder.fillStrategy = FillStrategy.FILL_ALL;
                        builder.bundle = extra;
                        getAdsForPlace(builder.build());
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Matching queued requests are removed first, so re-adding a request moves it rather than
     * duplicating it; priority puts it at the head so pollNextRequest sees it first.
     */
    private void addRequest(AdRequest2 request, boolean priority) {
        if (request != null) {
            AdRequestBuilder.removeMatching(this.pendingRequests.iterator(), new RequestMatcher(request));
            if (priority) {
                this.pendingRequests.add(0, request);
            } else {
                this.pendingRequests.add(request);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean isPlacementAvailable(String placementId) {
        boolean available = true;
        Placement place = getPlacement(placementId, false);
        // An id with no Placement yet counts as available.
        if (place != null) {
            // Integer.MIN_VALUE means the placement is still waiting for an ad.
            if (place.blockedUntil == -2147483648L) {
                available = false;
            } else if (place.blockedUntil > 0 && SystemClock.elapsedRealtime() < place.blockedUntil) {
                available = false;
            }
        }
        return available;
    }

    /**
     * Static entry points that task objects use to reach processQueue and to post a PlaceLoadTask.
     */
    public static void access$200(BaseAdsManager manager, boolean failedBefore) {
        manager.processQueue(failedBefore);
    }

    public static void access$500(BaseAdsManager manager, String placementId) {
        manager.handler.post(new PlaceLoadTask(manager, placementId));
    }

    /**
     * May return the EMPTY_LIST marker as well as real ads; null when the request has no key, the
     * key was collected, or nothing is stored.
     */
    private List getCachedAds(AdRequest2 request) {
        List ads = null;
        if (request.adRef != null) {
            Object key = request.adRef.get();
            if (key != null) {
                ads = (List) this.adsByPlace.get(key);
            }
        }
        return ads;
    }

    /**
     * Requeues shifted requests at the tail, then schedules the next queue run from placements
     * blocked until a future time; sentinel placements are skipped because a load callback will
     * run the queue for them. Each delay is at least 5 seconds: blocked 2000 ms more gives 5000,
     * 12000 ms gives 12000; the last such placement iterated sets the value.
     */
    private void rescheduleShifted(List pendingRequests) {
        Iterator requestIterator = pendingRequests.iterator();
        while (requestIterator.hasNext()) {
            addRequest((AdRequest2) requestIterator.next(), false);
        }
        long retry = TimeUnit.SECONDS.toMillis(5);
        long nextRefreshMillis = 2147483647L;
        Iterator placementIterator = this.placements.values().iterator();
        while (placementIterator.hasNext()) {
            Placement placement = (Placement) placementIterator.next();
            if (placement.blockedUntil != -2147483648L) {
                long currentTime = SystemClock.elapsedRealtime();
                if (placement.blockedUntil > currentTime) {
                    nextRefreshMillis = Math.max(placement.blockedUntil - currentTime, retry);
                }
            }
        }
        // With no placement blocked until a future time nothing is scheduled, and the queue waits
        // for the next callback or request.
        if (nextRefreshMillis < 2147483647L) {
            scheduleProcessRequestsQueue(nextRefreshMillis);
        }
    }

    private void postAdDestroyed(Ad ad) {
        this.handler.post(new AdDestroyTask(this, ad));
    }

    private void postRequestResult(AdRequest2 request, int resultCode) {
        this.handler.post(new RequestResultTask(this, request, resultCode));
    }

    @SuppressWarnings("unchecked")
    private void postResultStatus(AdRequest2 request, RequestResult result) {
        int resultCode;
        switch (result.status) {
            case Dropped:
                resultCode = ResultCode.DROPPED;
                break;
            case Processed:
                if (request.fillStrategy != FillStrategy.AVAILABLE) {
                    if (request.adRef == null) {
                        resultCode = ResultCode.READY;
                        break;
                    }
                    resultCode = ResultCode.LOADED;
                    break;
                }
                resultCode = ResultCode.READY;
                break;
            case Shifted:
                Object key = null;
                if (request.adRef != null) {
                    key = request.adRef.get();
                }
                if (key != null) {
                    List ads = (List) this.adsByPlace.get(key);
                    if (ads != null && ads != EMPTY_LIST) {
                        if (request.fillStrategy != FillStrategy.AVAILABLE) {
                            resultCode = ResultCode.LOADED;
                            break;
                        }
                        resultCode = ResultCode.READY;
                        break;
                    }
                    resultCode = ResultCode.NOT_AVAILABLE;
                    break;
                }
                resultCode = ResultCode.NOT_AVAILABLE;
                break;
            default:
                return;
        }
        this.handler.post(new ResultNotifyTask(this, request, resultCode));
    }

    @SuppressWarnings("unchecked")
    private void processQueue(boolean failedBefore) {
        AdsInitializer.init(this.context);
        List reschedule = new ArrayList();
        if (this.currentRequest != null) {
            RequestResult requestResult = resolveRequest(this.currentRequest, failedBefore);
            postResultStatus(this.currentRequest, requestResult);
            // Still waiting for its load: the queue is left untouched until the next callback.
            if (requestResult.status == ResultStatus.Processing) {
                return;
            }
            if (requestResult.status == ResultStatus.Shifted) {
                reschedule.add(this.currentRequest);
            }
            maybePrecache(this.currentRequest, requestResult);
            this.currentRequest = null;
        }
        // Queued requests are resolved only once the loader reports ready; the first one that
        // needs a load becomes currentRequest and the rest stay queued behind it.
        if (this.adsLoader.isReady) {
            while (true) {
                AdRequest2 request = pollNextRequest();
                if (request == null) {
                    break;
                }
                RequestResult requestResult2 = resolveRequest(request, false);
                if (requestResult2.status == ResultStatus.Processing) {
                    this.currentRequest = request;
                    rescheduleShifted(reschedule);
                    return;
                }
                if (requestResult2.status == ResultStatus.Shifted) {
                    reschedule.add(request);
                }
                maybePrecache(request, requestResult2);
                postResultStatus(request, requestResult2);
            }
        }
        rescheduleShifted(reschedule);
    }

    @Override
    public void clear() {
        // Iterates over a copy of the ids because entries are removed from placements inside the
        // loop.
        for (String key : new HashSet<String>(this.placements.keySet())) {
            Placement placement = (Placement) this.placements.remove(key);
            if (placement != null) {
                placement.release();
            }
        }
        this.pendingRequests.clear();
        this.adsByPlace.clear();
        this.currentRequest = null;
    }

    @Override
    public void init() {
        this.adsLoader.init(this);
    }

    public void deinit() {
        // Removes this manager from the loader's listeners, undoing init.
        this.adsLoader.listeners.unregister(this);
    }

    public int getPlacementCount() {
        return this.placements.size();
    }

    /**
     * Only queued requests for this placement are dropped; currentRequest is left as it is.
     */
    public void destroyPlacementId(String placementId) {
        if (placementId != null) {
            AdRequestBuilder.removeMatching(this.pendingRequests.iterator(), new PlacementIdMatcher(placementId));
            Placement place = (Placement) this.placements.remove(placementId);
            if (place != null) {
                place.release();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyPlace(Object key) {
        List placeAds = (List) this.adsByPlace.remove(key);
        if (placeAds != null) {
            Iterator adIterator = placeAds.iterator();
            while (adIterator.hasNext()) {
                Ad ad = (Ad) adIterator.next();
                // Reusable ads go back to their placement's cache; expired or non-reusable ones are
                // destroyed. The ads list is detached from the key either way.
                Placement place = getPlacement(ad.getPlacementId(), false);
                if (place != null && Placement.reusePolicy.isReusable(ad)) {
                    place.addAd(ad);
                    onAdReused(ad);
                } else {
                    ad.destroy();
                    postAdDestroyed(ad);
                }
            }
        }
        Iterator i2 = this.pendingRequests.iterator();
        while (true) {
            if (!i2.hasNext()) {
                break;
            }
            AdRequest2 request = (AdRequest2) i2.next();
            if (request.adRef != null && request.adRef.get() == key) {
                i2.remove();
            }
        }
        if (this.currentRequest != null && this.currentRequest.adRef != null && this.currentRequest.adRef.get() == key) {
            this.currentRequest = null;
        }
    }

    @Override
    public List getAdsForPlace(@NonNull AdRequest2 request) {
        Object key;
        List responseAds = null;
        if (request.adRef != null) {
            key = request.adRef.get();
            if (key == null) {
                // A collected key still runs the queue, so other waiting requests are not stalled.
                scheduleProcessRequestsQueue(0);
                postRequestResult(request, ResultCode.DROPPED);
                return null;
            }
        } else {
            key = null;
        }
        switch (request.fillStrategy) {
            case AVAILABLE:
                if (key == null) {
                    postRequestResult(request, ResultCode.DROPPED);
                    return null;
                }
                List ads = getCachedAds(request);
                if (ads == null || ads == EMPTY_LIST) {
                    List chunk = getPlacement(request.placementId, true).takeAds(key, request.extra, request.count);
                    RequestResult requestResult;
                    if (chunk != null) {
                        this.adsByPlace.put(key, chunk);
                        requestResult = RequestResult.of(ResultStatus.Processed, chunk);
                    } else {
                        requestResult = RequestResult.of(ResultStatus.Dropped, null);
                    }
                    maybePrecache(request, requestResult);
                    if (requestResult.status == ResultStatus.Processed) {
                        responseAds = requestResult.ads;
                        postRequestResult(request, ResultCode.LOADED);
                        break;
                    } else if (ads == EMPTY_LIST) {
                        postRequestResult(request, ResultCode.EMPTY);
                        return null;
                    } else {
                        // The marker is stored before processRequest so that repeated calls for
                        // the same key are answered with EMPTY until the request settles.
                        this.adsByPlace.put(key, EMPTY_LIST);
                        responseAds = processRequest(request);
                        break;
                    }
                }
                responseAds = ads;
                postRequestResult(request, ResultCode.FROM_CACHE);
                break;
            case FILL_ALL:
                List ads1 = getCachedAds(request);
                if (ads1 == EMPTY_LIST) {
                    postRequestResult(request, ResultCode.EMPTY);
                    return null;
                } else if (ads1 != null) {
                    responseAds = ads1;
                    postRequestResult(request, ResultCode.FROM_CACHE);
                    break;
                } else {
                    if (key != null) {
                        this.adsByPlace.put(key, EMPTY_LIST);
                    }
                    responseAds = processRequest(request);
                    break;
                }
            default:
                // Any strategy other than AVAILABLE and FILL_ALL is rejected with
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown strategy " + request.fillStrategy);
        }
        return responseAds;
    }

    @Override
    public void sweep() {
        for (Placement placement : (Collection<Placement>) this.placements.values()) {
            placement.expire();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected, int networkType, String typeName) {
        if (connected) {
            startBlockTimers();
            scheduleProcessRequestsQueue(0);
        } else if (this.currentRequest != null) {
            addRequest(this.currentRequest, true);
            postRequestResult(this.currentRequest, ResultCode.NOT_AVAILABLE);
            this.currentRequest = null;
        }
    }

    /**
     * After recording the ad, this clears the placement's block by passing 0 to setBlockedUntil,
     * releases any other waiting placements, and runs the queue without force.
     */
    public void onAdLoaded(Ad ad) {
        AdsInitializer.init(this.context);
        this.handler.post(new AdLoadedTask(this, ad));
        Placement place = getPlacement(ad.getPlacementId(), false);
        if (place != null) {
            // Ads the reuse policy accepts are given to the placement through addAd; any other ad
            // is added to pendingAds.
            if (ad != null) {
                // Ads the reuse policy accepts are handed to the placement through addAd. Other
                // ads are held in pendingAds.
                if (Placement.reusePolicy.isReusable(ad)) {
                    place.addAd(ad);
                } else {
                    place.pendingAds.add(ad);
                }
            }
            place.setBlockedUntil(0);
        }
        startBlockTimers();
        processQueue(false);
    }

    /**
     * A blockTime of 0 puts the placement back on the waiting sentinel; otherwise it is blocked
     * until now plus blockTime, e.g. 30000 ms at elapsed time 100000 gives 130000.
     */
    public void onAdFailedToLoad(String placementId, long blockTime) {
        AdsInitializer.init(this.context);
        long nextAvailableTime;
        if (blockTime == 0) {
            nextAvailableTime = -2147483648L;
        } else {
            nextAvailableTime = SystemClock.elapsedRealtime() + blockTime;
        }
        this.handler.post(new FailedLoadTask(this, placementId));
        Placement place = getPlacement(placementId, false);
        if (place != null) {
            place.setBlockedUntil(nextAvailableTime);
        }
        // force is true here, so currentRequest settles with whatever the placement has.
        processQueue(true);
    }

    @Override
    public void onAdDestroyed(Ad ad) {
        postAdDestroyed(ad);
    }

    @Override
    public void onAdReused(Ad ad) {
        this.handler.post(new AdReusedTask(this, ad));
    }

    /**
     * True while a request waits for its load, from processRequest or processQueue until
     * processQueue settles it, a disconnect requeues it, destroyPlace removes its key, or clear
     * runs.
     */
    public boolean isLoading() {
        return this.currentRequest != null;
    }

    @VisibleForTesting
    protected void scheduleProcessRequestsQueue(long delay) {
        this.handler.handler.removeCallbacks(this.processQueueRunnable);
        this.handler.handler.postDelayed(this.processQueueRunnable, delay);
    }

    /**
     * Each subclass implements the loading of ads for one placement id with the given bundle.
     */
    public abstract void loadAd(String placementId, @Nullable Bundle bundle);

}
