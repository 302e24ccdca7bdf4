/*
 * Entry point of the SDK: init stores the application context and app id, then finishes setup on a
 * background task and reports the outcome to an optional callback on the main thread. The static
 * instance field works as the initialized flag. It is set before setup runs and cleared again when
 * setup throws, the network is absent or no token is obtained, so isInitialized is already true
 * while setup is still running. After setup and bootstrap succeed with network, a token is
 * requested and, when auto caching is on, video placements are preloaded. Other classes reach the
 * application context and shared Config through getContext and CONFIG.
 */
package ly.persona.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ly.persona.sdk.util.Bootstrap;
import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.TaskRunner;
import ly.persona.sdk.model.PersonaError;

/**
 * The base SDK class should be initialized as soon as
 * possible in the app life cycle.
 */
public final class Personaly {
    /**
     * Interface definition for a callback to be invoked after sdk initialization.
     */
    public interface InitCallback {
        /**
         * Called after successfully initialization.
         */
        void onSuccess();

        /**
         * Called when an error happened while initialization.
         *
         * @param error emitted error.
         */
        void onFailure(Throwable error);
    }

    /**
     * Volatile because init writes it on the caller's thread and setup callbacks clear it on other
     * threads.
     */
    private static volatile Personaly instance;

    public static Personaly getInstance() {
        return instance;
    }

    /**
     * Set only in the constructor, from getApplicationContext, so it does not hold an activity;
     * null until init has run.
     */
    private static Context appContext;
    public static final Config CONFIG = new Config();

    private Personaly(Context context, String appId) {
        appContext = context.getApplicationContext();
        CONFIG.setAppId(appId);
    }

    /**
     * Initializes the SDK.
     *
     * @param applicationContext app context.
     * @param appId              application identifier from config.
     */
    public static void init(Context applicationContext, final String appId) {
        init(applicationContext, appId, null);
    }

    /**
     * Initializes the SDK.
     *
     * @param applicationContext app context.
     * @param appId              application identifier from config.
     * @param initCallback       optional initialization callback.
     */
    public static void init(Context applicationContext, final String appId, final InitCallback initCallback) {
        // A repeated init does not redo setup; the callback gets failure code 101, posted to the
        // main thread. Because instance is assigned before setup completes, a call made while
        // setup is still running also takes this path.
        if (isInitialized()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (initCallback != null) {
                        initCallback.onFailure(
                                PersonaError.create(
                                        101,
                                        "Advertise already has been initialized"));
                    }
                }
            });
            return;
        }
        // Verbose and debug logging are switched off on every successful entry into init.
        Logger2.setVerbose(false);
        Logger2.setDebug(false);
        // Assigned before the background work starts, so isInitialized returns true from here on
        // unless a failure below clears it.
        instance = new Personaly(applicationContext, appId);
        Logger2.info(String.format("Initialize sdk with appId = %s", appId));
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The runnable passed to CONFIG.setup holds the rest of initialization; it is
                // given appContext, which the constructor has already set.
                CONFIG.setup(appContext, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The three bootstrap steps run in this order. An exception from any
                            // of them, or from the token request, is caught below, reported as
                            // code 3 with the exception, and clears instance.
                            Bootstrap.prepare();
                            Bootstrap.restore();
                            Bootstrap.start();
                            if (NetworkChecker.isNetworkAvailable(appContext)) {
                                AdManager.getInstance().requestToken();
                                // The token check runs in a main-thread post queued after
                                // requestToken returns. If no token is present at that point, the
                                // callback gets code 1 and instance is cleared so init can be
                                // called again.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AdManager.getInstance().hasToken()) {
                                            if (initCallback != null) {
                                                initCallback.onSuccess();
                                            }
                                        } else {
                                            if (initCallback != null) {
                                                initCallback.onFailure(PersonaError.create(1, "Token is empty"));
                                            }
                                            instance = null;
                                        }
                                    }
                                });
                                // Preloading starts here, without waiting for the posted token
                                // check.
                                if (AdCache.isAutoCaching()) {
                                    preCacheAds();
                                }
                            } else {
                                Logger2.warn("No network");
                                // notifyInitFailure posts the failure to the main thread, so the
                                // callback sees every outcome on the main thread.
                                notifyInitFailure(initCallback, PersonaError.create(3, "No network"));
                                instance = null;
                            }
                        } catch (Throwable e) {
                            Logger2.error("init", e);
                            notifyInitFailure(initCallback, PersonaError.create(3, e));
                            instance = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Enables or disables automatic caching of ads after initialization.
     *
     * @param autoCaching set {@code true} to enabling the auto caching, {@code false} otherwise.
     */
    public static void setAutoCaching(boolean autoCaching) {
        AdCache.setAutoCaching(autoCaching);
    }

    /**
     * Only placements typed "rewarded_video" or "video_interstitial" are loaded through
     * CampaignAd; any other type is skipped. Any throwable is sent to the ad client's error report
     * instead of being rethrown, so a preload failure does not fail init.
     */
    private static void preCacheAds() {
        try {
            List<PlacementConfig.Placement> placementsList = AdManager.getInstance().getPlacements();
            if (CollectionUtils.isNotEmpty(placementsList)) {
                for (PlacementConfig.Placement placement : placementsList) {
                    switch (placement.type) {
                        case "rewarded_video":
                        case "video_interstitial":
                            CampaignAd.get(placement.id).load();
                            break;
                    }
                }
            }
        } catch (Throwable t) {
            AdManager.getInstance().client.reportError(t, "Can't preCache ads after initialization");
        }
    }

    /**
     * Checks the SDK initialized state.
     *
     * @return {@code true} if initialized, otherwise, - {@code false}.
     */
    public static boolean isInitialized() {
        // Also logs a warning each time it finds no instance, including when init itself checks.
        if (getInstance() == null) {
            Logger2.warn("You should initialize sdk first.");
            return false;
        }
        return true;
    }

    /**
     * Checks the token if is empty.
     *
     * @return {@code true} if is not empty, otherwise, - {@code false}.
     */
    public static boolean isReady() {
        // True only when an instance exists and the ad manager holds a token, so it can be false
        // while isInitialized is true during setup.
        return isInitialized() && AdManager.getInstance().hasToken();
    }

    public static Context getContext() {
        return appContext;
    }

    private static void notifyInitFailure(final InitCallback initCallback, final Throwable e) {
        // With no callback, nothing is posted.
        if (initCallback == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initCallback.onFailure(e);
            }
        });
    }
}
