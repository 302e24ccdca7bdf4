/*
 * Manages one popup offer per placement id in two phases. load, on a background task, only obtains
 * a cache key from NativeCacheManager and marks the ad loaded when a key exists. show then fetches
 * the offer from the ad client, caches it under that key, and, when caching succeeded, launches
 * PopupOfferActivity from the main thread. The popupOffer and cacheKey fields carry state from one
 * phase to the next, and dispose resets them. isReady needs a valid offer with a campaign URL, so
 * it stays false after load alone. Listener callbacks for loading and showing are posted to the
 * main thread, and other failures go through onFailed.
 */
package ly.persona.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.util.TaskRunner;
import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.model.PersonaError;

/**
 * Provides methods to work with Popup Offer ad.
 * <p>
 * Example:
 * <pre><code>
 * PopupOfferAd popupOfferAd = PopupOfferAd.get("placementId");
 * // load popup offer
 * popupOfferAd.load();
 * // show popup offer
 * if (popupOfferAd.isReady()) {
 *      popupOfferAd.show();
 * }
 * </code></pre>
 */
public class PopupOfferAd extends AdBase<PopupOfferAd, AdListener> {
    public static final String TAG = "PopupOfferAd";

    /**
     * Registry keyed by placement id; entries stay until the static dispose removes them.
     */
    private static final Map<String, PopupOfferAd> instances = new HashMap<>();

    public static PopupOfferAd get(@NonNull String placementId) {
        // A null id shares the empty-key instance, which fails every id check.
        if (placementId == null) {
            placementId = "";
        }

        PopupOfferAd instance = instances.containsKey(placementId) ? instances.get(placementId) : null;

        if (instance == null) {
            synchronized (PopupOfferAd.class) {
                instance = instances.containsKey(placementId) ? instances.get(placementId) : null;
                if (instance == null) {
                    instance = new PopupOfferAd();
                    instance.setAdId(placementId);
                    instances.put(placementId, instance);
                }
            }
        }

        return instance;
    }

    /**
     * Filled only by the fetch during show, and read by getHtml, getTrackingUrl, getImpressionId
     * and isReady. Both load and show clear it when they start.
     */
    private PopupOffer popupOffer;
    /**
     * Produced by load; show refuses to proceed while it is empty, and the fetched offer is cached
     * under it.
     */
    private String cacheKey;

    @VisibleForTesting
    protected PopupOfferAd() {
        super();
    }

    @Override
    @RequiresPermission("android.permission.INTERNET")
    public void load() {
        // These checks run synchronously on the caller's thread, and only the first failing one is
        // reported before any background work starts.
        if (!Personaly.isInitialized()) {
            onFailed(PersonaError.create(1, "You should initialize sdk first."));
        } else if (TextUtils.isEmpty(getAdId())) {
            onFailed(PersonaError.create(1, "placementId should not be empty."));
        } else if (isLoading()) {
            onFailed(PersonaError.create(5, "This ad is loading now, please wait some while"));
        } else if (isShowing()) {
            onFailed(PersonaError.create(5, "Advertise already has been showed"));
        } else {
            // The "POPUP_OFFER" tag is what dispose uses to cancel this work.
            TaskRunner.execute(new TaskRunner.BackgroundTask("POPUP_OFFER", 0, "") {
                @Override
                public void doWork() {
                    try {
                        if (NetworkChecker.isNetworkAvailable(Personaly.getContext())) {
                            // The SDK can count as initialized before a token exists, because init
                            // sets its instance before the token request.
                            if (!AdManager.getInstance().hasToken()) {
                                onFailed(PersonaError.create(1, "You should initialize sdk first."));
                            } else {
                                final Handler handler = new Handler(Looper.getMainLooper());
                                // Posted before loadPopupOffer runs, so on the main thread
                                // onAdStartLoading always comes before the result callback below.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdListener listener = getListener();
                                        if (listener != null) {
                                            listener.onAdStartLoading();
                                        }
                                    }
                                });
                                loadPopupOffer();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdListener listener = getListener();
                                        if (listener != null) {
                                            // At this point, loaded means loadPopupOffer generated
                                            // a non-empty cache key.
                                            if (isLoaded()) {
                                                listener.onAdLoaded();
                                            } else {
                                                listener.onAdFailed(new RuntimeException("No ads available now"));
                                            }
                                        }
                                        setLoading(false);
                                    }
                                });
                            }
                        } else {
                            onFailed(PersonaError.create(3, "No network"));
                        }
                    } catch (Throwable e) {
                        onFailed(PersonaError.create(2, "loadAd", e));
                    }
                }
            });
        }
    }

    private void loadPopupOffer() {
        // Each hook fills a stage of LoadTask: onStart resets state, attempt asks for a key,
        // shouldRetry stays true while the key is empty, and onFinish records the result.
        LoadTask<String> loadTask = new LoadTask<String>() {
            @Override
            void onStart() {
                // A previously fetched offer is dropped, so show must fetch again before the ad
                // can be ready.
                popupOffer = null;
                setLoading(true);
                setLoaded(false);
                cacheKey = null;
            }

            @Override
            boolean shouldRetry() {
                return TextUtils.isEmpty(cacheKey);
            }

            @Override
            void attempt() {
                cacheKey = NativeCacheManager.generateCacheKey();
            }

            @Override
            void onFinish() {
                setLoading(false);
                // Loaded exactly when a non-empty key was obtained; no offer data exists yet.
                setLoaded(!TextUtils.isEmpty(cacheKey));
            }
        };
        loadTask.execute(3);
    }

    /**
     * Synchronized on the instance, so concurrent show calls run these checks one at a time; the
     * background work itself runs outside the lock.
     */
    private synchronized void showInternal() {
        if (!Personaly.isInitialized()) {
            onFailed(PersonaError.create(1, "You should initialize sdk first."));
        } else if (TextUtils.isEmpty(getAdId())) {
            onFailed(PersonaError.create(1, "placementId should not be empty."));
        } else if (isLoading()) {
            onFailed(PersonaError.create(5, "This ad is loading now, please wait some while"));
        } else if (isShowing()) {
            onFailed(PersonaError.create(5, "Advertise already has been showed"));
        } else if (TextUtils.isEmpty(cacheKey)) {
            // Code 4 is reported when load has not produced a cache key.
            onFailed(PersonaError.create(4, "Use load() first before show()"));
        } else {
            TaskRunner.execute(new TaskRunner.BackgroundTask("POPUP_OFFER", 0, "") {
                @Override
                public void doWork() {
                    try {
                        if (NetworkChecker.isNetworkAvailable(Personaly.getContext())) {
                            if (!AdManager.getInstance().hasToken()) {
                                onFailed(PersonaError.create(1, "You should initialize sdk first."));
                            } else {
                                // Fetching and caching run on this background thread; the launch
                                // decision is posted to the main thread afterward.
                                cachePopupOffer();
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isLoaded is true here only when caching the fetched
                                        // offer succeeded.
                                        if (isLoaded()) {
                                            launchActivity();
                                        } else {
                                            AdListener listener = getListener();
                                            if (listener != null) {
                                                listener.onAdFailed(new RuntimeException("No ads available now"));
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            onFailed(PersonaError.create(3, "No network"));
                        }
                    } catch (Throwable e) {
                        onFailed(PersonaError.create(2, "loadAd", e));
                    }
                }
            });
        }
    }

    private void cachePopupOffer() {
        LoadTask<PopupOffer> loadTask = new LoadTask<PopupOffer>() {
            @Override
            void onStart() {
                // Unlike load, this keeps cacheKey, because the offer is cached under it.
                popupOffer = null;
                setLoading(true);
                setLoaded(false);
            }

            @Override
            boolean shouldRetry() {
                // Retries while no offer was fetched or caching has not succeeded.
                return popupOffer == null || !succeeded;
            }

            @Override
            void attempt() {
                // The offer is fetched by placement id, and each attempt replaces the previous
                // result.
                popupOffer = AdManager.getInstance().client.fetchPopupOffer(getAdId());
                // With no cache key from load(), the fetched offer is never cached, so succeeded
                // stays false.
                if (cacheKey != null && popupOffer != null) {
                    logTest("Got Popup Offers");
                    logTest("Try to cache Popup Offers");
                    succeeded = NativeCacheManager.cache(cacheKey, popupOffer);
                }
            }

            @Override
            void onFinish() {
                // Loaded reflects only whether caching succeeded. It is set before loading is
                // cleared.
                setLoaded(succeeded);
                setLoading(false);
                String message = isLoaded() ? "Popup Offers caching is finished" : "Popup Offers caching failed";
                logTest(message);
            }
        };
        loadTask.execute(3);
    }

    @Override
    String getImpressionId() {
        // Null when no offer has been fetched.
        return popupOffer != null ? popupOffer.impressionId : null;
    }

    @Override
    protected void justRewardUser() {
    }

    @Override
    String getHtml() {
        // Returns the campaign URL, not markup, and null when the offer fails PopupOffer.isValid.
        if (PopupOffer.isValid(popupOffer)) {
            return popupOffer.campaign.getUrl();
        }
        return null;
    }

    String getTrackingUrl() {
        if (PopupOffer.isValid(popupOffer)) {
            return popupOffer.trackingUrl;
        }
        return null;
    }

    @VisibleForTesting
    protected PopupOffer getPopupOffer() {
        return popupOffer;
    }

    @VisibleForTesting
    protected void setPopupOffer(PopupOffer popupOffer) {
        this.popupOffer = popupOffer;
    }

    @Override
    public boolean isReady() {
        // The && chain stops at the first false term, so popupOffer.campaign is reached only after
        // isValid has passed. For example, right after load popupOffer is null and the result is
        // false.
        return Personaly.isInitialized() && isLoaded() && !isLoading()
                && PopupOffer.isValid(popupOffer) && !TextUtils.isEmpty(getAdId())
                && !TextUtils.isEmpty(popupOffer.campaign.getUrl());
    }

    @Override
    public void show() {
        showInternal();
    }

    private void launchActivity() {
        // Checked again on the main thread after the fetch, so losing the network between fetching
        // and launching still reports code 3.
        if (!NetworkChecker.isNetworkAvailable(Personaly.getContext())) {
            onFailed(PersonaError.create(3, "No network"));
        } else if (TextUtils.isEmpty(getAdId())) {
            onFailed(PersonaError.create(1, "placementId should not be empty."));
        } else if (isShowing()) {
            onFailed(PersonaError.create(4, "Advertise already has been showed"));
        } else if (!isReady()) {
            onFailed(PersonaError.create(4, "No ads available now"));
        } else {
            // The activity finds this instance again by reading the id under TAG and calling get.
            Intent intent = new Intent(Personaly.getContext(), PopupOfferActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TAG, getAdId());
            logTest("Starting popup offers activity");
            Personaly.getContext().startActivity(intent);
        }
    }

    @Override
    protected void dispose() {
        try {
            logTest("Clear Popup Offers cache");
            // Stops queued or running work tagged "POPUP_OFFER" before state is cleared. An
            // exception in any step is printed, and the remaining steps are skipped.
            TaskRunner.cancel("POPUP_OFFER", true);
            super.dispose();
            popupOffer = null;
            cacheKey = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void dispose(@NonNull String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        PopupOfferAd instance = instances.containsKey(placementId) ? instances.get(placementId) : null;
        // An ad that is loading or showing is left in the registry and not disposed.
        if (instance == null || instance.isLoading() || instance.isShowing()) {
            return;
        }
        instance.dispose();
        instances.remove(placementId);
        Logger2.info(TAG, "disposed");
    }
}
