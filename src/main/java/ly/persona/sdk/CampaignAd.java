/*
 * Keeps one ad object per placement id and drives loading, caching and showing of campaign entries
 * for it. load checks state on the caller's thread. On a TaskRunner thread it then checks the
 * network, posts onAdStartLoading to the main thread, runs cacheCampaigns, and posts onAdLoaded or
 * onAdFailed depending on the loaded flag at that moment. The AdCache's current entry feeds the
 * HTML, tracking URL, app id, video URI and reward check. show starts the video or playable
 * activity with the placement id as an extra. A failed caching run starts CampaignAlarmReceiver's
 * timer, and dispose cancels tagged tasks and clears the cache.
 */
package ly.persona.sdk;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.model.CanViewCallback;
import ly.persona.sdk.model.Impression;
import ly.persona.sdk.model.PersonaError;
import ly.persona.sdk.util.Bootstrap;
import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.util.TaskRunner;

/**
 * Campaign advertisement.
 */
public class CampaignAd extends AdBase<CampaignAd, AdListener> {
    static final String TAG = "CampaignAd";
    /**
     * Keyed by placement id; a null id is stored under the empty-string key.
     */
    private static final Map<String, CampaignAd> instances = new HashMap<>();

    /**
     * Per-placement cache whose current entry is what getHtml, show and the reward check read; the
     * alarm receiver also reads it to decide whether to load more.
     */
    @VisibleForTesting
    protected final AdCache CACHE = new AdCache();

    @VisibleForTesting
    protected CampaignAd() {
        // prevent from creating instances directly (Singleton)
    }

    /**
     * Returns the instance for the given placement id (one instance per placement).
     *
     * @return instance
     */
    public static CampaignAd get(@NonNull String placementId) {
        // A null id shares the "" instance, whose load and show then fail with the empty-placement
        // error.
        if (placementId == null) {
            placementId = "";
        }

        // The first lookup takes no lock; the second lookup inside the lock keeps two racing
        // callers from both creating and storing an instance.
        CampaignAd localInstance = instances.containsKey(placementId) ? instances.get(placementId) : null;
        if (localInstance == null) {
            synchronized (CampaignAd.class) {
                localInstance = instances.containsKey(placementId) ? instances.get(placementId) : null;
                if (localInstance == null) {
                    localInstance = new CampaignAd();
                    // The id is set before the instance is published in the map, so other callers
                    // never see it without one.
                    localInstance.setAdId(placementId);
                    instances.put(placementId, localInstance);
                }
            }
        }
        return localInstance;
    }

    /**
     * Loads a campaign if the network is available.
     * If load is successfully finished, then callback method will be invoked.
     */
    @Override
    public void load() {
        // The public entry point always asks for exactly one campaign.
        load(1);
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @VisibleForTesting
    protected void load(int numOfCampaigns) {
        // Accepted range is 1 to 3; for example 0 or 4 fail with code 1. These checks run in
        // order, and the first failure reports and returns without touching the loading or loaded
        // flags.
        if (numOfCampaigns < 1 || numOfCampaigns > 3) {
            onFailed(PersonaError.create(1, "numOfCampaigns should be: 0 < numOfCampaigns <= 3"));
            return;
        }

        // check if we can load an ad
        if (!Personaly.isInitialized()) {
            onFailed(PersonaError.create(1, "You should initialize sdk first."));
            return;
        }

        // check placementId
        if (TextUtils.isEmpty(getAdId())) {
            onFailed(PersonaError.create(1, "placementId should not be empty."));
            return;
        }

        // load only if the previous load is completed
        if (isLoading()) {
            onFailed(PersonaError.create(5, "This ad is loading now, please wait some while"));
            return;
        }

        // check cache
        if (!CACHE.hasFreeSpace()) {
            // With no free slot the caller must show a cached ad first; onActivityFinished calls
            // CACHE.onShown after a showing.
            onFailed(PersonaError.create(121, "Please show an cached ad in order to load more"));
            return;
        }

        // Network work runs off the caller's thread, so load returns right away.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // check if network is connection
                    if (!NetworkChecker.isConnected(Personaly.getContext())) {
                        // Both flags are cleared so isReady-style checks and the final callback
                        // see no loaded ad.
                        setLoading(false);
                        setLoaded(false);
                        onFailed(PersonaError.create(3, "No network"));
                        return;
                    }

                    if (!AdManager.getInstance().isInitialized()) {
                        onFailed(PersonaError.create(1, "You should initialize sdk first."));
                        return;
                    }

                    // Listener callbacks are posted to the main looper so apps receive them on the
                    // UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdListener adListener = getListener();
                            if (adListener != null) {
                                adListener.onAdStartLoading();
                            }
                        }
                    });

                    // The loading and loaded flags are set by this task's onStart and onFinish;
                    // the following post reads isLoaded when it runs on the main thread.
                    cacheCampaigns(numOfCampaigns);

                    // runs callback method on the main thread when it's ready
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdListener adListener = getListener();
                            if (adListener != null) {
                                if (isLoaded()) {
                                    adListener.onAdLoaded();
                                } else {
                                    // Unlike the other failure paths, this one passes a plain
                                    // RuntimeException rather than a PersonaError.
                                    adListener.onAdFailed(new RuntimeException("No ads available now"));
                                }
                            }
                        }
                    });
                } catch (Throwable t) {
                    // Any throwable, including one from cacheCampaigns, clears both flags and is
                    // reported with code 2.
                    setLoading(false);
                    setLoaded(false);
                    onFailed(PersonaError.create(2, "loadAd", t));
                }
            }
        });
    }

    /**
     * Builds a LoadTask and runs it with execute(3). The fetched campaign is kept as the task
     * result, and each attempt caches its entries in order.
     */
    private void cacheCampaigns(final int numOfCampaigns) {
        new LoadTask<Campaign>() {

            @Override
            void onStart() {
                setLoading(true);
                // Reset so a result from an earlier run cannot carry over.
                succeeded = false;
            }

            @Override
            boolean shouldRetry() {
                return !succeeded;
            }

            @Override
            void attempt() {
                // A campaign fetched on an earlier attempt is reused, so a retry only re-caches
                // entries and does not fetch again.
                Campaign campaign = getResult();

                if (campaign == null) {
                    // Already cached keys are sent with the request along with the placement id
                    // and count.
                    campaign = AdManager.getInstance().client.fetchCampaign(
                            getAdId(),
                            numOfCampaigns, CACHE.getCachedKeys());
                    if (campaign == null) {
                        // A null fetch leaves succeeded false, so shouldRetry asks for another
                        // attempt.
                        return;
                    }
                    setResult(campaign);
                }

                // With no entries succeeded stays false from onStart, so the run ends as not
                // loaded.
                if (CollectionUtils.isNotEmpty(campaign.entries)) {
                    logTest("Got Campaign entity");
                    for (int i = 0, size = campaign.entries.size(); i < size; i++) {
                        Campaign.CampaignEntry entry = campaign.entries.valueAt(i);
                        logTest(entry.isVideo() ? "Try to cache campaign video" : "Try to cache campaign playable html");
                        // Each entry overwrites succeeded. The first failure stops the loop, and the
                        // remaining entries are tried again on the next retry.
                        succeeded = addEntry(entry);

                        if (!succeeded) {
                            return;
                        }
                    }
                }
            }

            @Override
            void onFinish() {
                setLoading(false);
                // Loaded mirrors the last attempt's outcome; one failed entry makes the whole load
                // fail.
                setLoaded(succeeded);
                logTest(isLoaded() ? "Campaign caching is finished" : "Campaign caching failed");
                // The argument is true only on failure, and only then does startTimer arm the
                // hourly pre-cache alarm.
                CampaignAlarmReceiver.startTimer(!succeeded);
            }
        }.execute(3);
    }

    @VisibleForTesting
    protected boolean addEntry(Campaign.CampaignEntry entry) {
        boolean downloaded = false;
        if (Campaign.isValid(entry)) {
            // An entry already in memory counts as cached and is not marked used again.
            downloaded = CACHE.contains(entry);
            if (!downloaded) {
                downloaded = CACHE.loadFromDisk(entry);
                if (downloaded) {
                    CACHE.markUsed(entry);
                } else {
                    switch (entry.adType) {
                        case "rewardedVideo": { // download video
                            downloaded = downloadVideo(entry);
                            break;
                        }
                        case "playable": { // download html
                            downloaded = downloadPlayable(entry);
                            break;
                        }
                    }
                    if (downloaded){
                        CACHE.put(entry);
                        CACHE.markUsed(entry);
                    }
                }
            }
        }

        return downloaded;
    }

    @VisibleForTesting
    protected boolean downloadPlayable(Campaign.CampaignEntry entry) {
        return NativeCacheManager.downloadPlayable(entry);
    }

    @VisibleForTesting
    protected boolean downloadVideo(Campaign.CampaignEntry entry) {
        return NativeCacheManager.downloadVideo(entry);
    }

    @Override
    String getImpressionId() {
        // Null when nothing is cached; the report calls in the activity pass this value through.
        return CACHE.getCurrent() == null ? null : CACHE.getCurrent().impressionId;
    }

    @Override
    protected void justRewardUser() {
        // The reward fires only when the current entry is both rewarded and completed; otherwise
        // nothing is reported.
        if (CACHE.getCurrent() != null && CACHE.getCurrent().isRewarded() && CACHE.getCurrent().isCompleted()) {
            Impression impression = CACHE.getCurrent().getImpression();
            logTest("User rewarded: " + impression.toString());
            AdListener adListener = getListener();
            if (adListener != null) {
                adListener.onAdRewarded(impression);
            }
        }
    }


    /**
     * Checks whether the video ad can be viewed by the user.
     * @param callback receives the result on the main thread
     */
    @RequiresPermission(Manifest.permission.INTERNET)
    public void canView(final CanViewCallback callback) {
        // Without a callback nothing is queried.
        if (callback == null) {
            return;
        }

        // The "CAN_VIEW" tag is one of the tags dispose cancels.
        TaskRunner.execute(new TaskRunner.BackgroundTask("CAN_VIEW", 0, "") {

            @Override
            public void doWork() {
                try {
                    if (!NetworkChecker.isConnected(Personaly.getContext())) {
                        // On failure the callback is not invoked; the error goes to onFailed
                        // instead.
                        onFailed(PersonaError.create(3, "No network"));
                        return;
                    }

                    // Blocking client call on the background thread; only its result is posted to
                    // the main thread.
                    final boolean canView = AdManager.getInstance().client.canView(getAdId());

                    Logger2.trace("canView: " + canView);

                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.canView(canView);
                        }
                    });

                } catch (Throwable t) {
                    onFailed(PersonaError.create(2, t));
                }
            }
        });
    }

    @Override
    String getHtml() {
        String html = null;
        // Null unless the ad is ready; otherwise video entries give their video HTML and others
        // their playable HTML.
        if (isReady()) {
            Campaign.CampaignEntry entry = CACHE.getCurrent();
            if (entry.isVideo()) {
                html = entry.getVideoHtml();
            } else {
                html = entry.getPlayableHtml();
            }
        }
        return html;
    }

    String getTrackingUrl() {
        String url = null;
        if (isReady()) {
            url = CACHE.getCurrent().getTrackingUrl();
        }
        return url;
    }

    String getAndroidAppId() {
        String androidAppId = null;
        if (isReady()) {
            androidAppId = CACHE.getCurrent().getAndroidAppId();
        }
        return androidAppId;
    }

    boolean isVideo() {
        return (CACHE.getCurrent() != null && CACHE.getCurrent().isVideo());
    }

    Uri getVideoUri() {
        Uri uri = null;
        // The video id is read before the ready check; a null or empty id gives a null Uri.
        String videoId = CACHE.getCurrent() != null ? CACHE.getCurrent().getVideoId() : null;
        if (isReady() && !TextUtils.isEmpty(videoId)) {
            uri = Bootstrap.toVideoUri(videoId);
        }
        return uri;
    }

    boolean isRewarded() {
        return CACHE.getCurrent() != null && (CACHE.getCurrent().isRewarded());
    }

    boolean isInterstitial() {
        // With no current entry isRewarded is false, so this reports true.
        return !isRewarded();
    }

    private Class getActivityClass(){
        // Chooses the activity that show starts, based on the current entry's type.
        return isVideo() ? CampaignVideoActivity.class : CampaignPlayableActivity.class;
    }

    @Override
    void setShowing(boolean isShowing) {
        super.setShowing(isShowing);

        // Starting a showing marks the current entry as viewed.
        Campaign.CampaignEntry entry = CACHE.getCurrent();
        if (isShowing && entry != null){
            entry.setViewed(true);
        }
    }

    @Override
    void postOnStartPerformed() {
        // When pre-caching is enabled, a new single-campaign load starts after the start of a
        // showing.
        if (AdCache.isPreCacheEnabled()) {
            load(1);
        }
    }

    @Override
    protected void onActivityFinished() {
        // Called from the activity's onDestroy, so the cache learns the current entry was shown.
        CACHE.onShown();
    }

    @Override
    public boolean isReady() {
        // Ready needs an initialized SDK, a current cached entry and a non-empty placement id.
        return (Personaly.isInitialized() && CACHE.getCurrent() != null) && !TextUtils.isEmpty(getAdId());
    }

    @Override
    public void show() {
        // Checks run in order and the first failure wins: no network (3), empty id (1), already
        // showing (5), not ready (4), loading (5). A ready ad that is reloading is rejected.
        if (!NetworkChecker.isConnected(Personaly.getContext())) {
            onFailed(PersonaError.create(3, "No network"));
        } else if (TextUtils.isEmpty(getAdId())) {
            onFailed(PersonaError.create(1, "placementId should not be empty."));
        } else if (isShowing()) {
            onFailed(PersonaError.create(5, "Advertise already has been showed"));
        } else if (!isReady()) {
            onFailed(PersonaError.create(4, "No ads available now"));
        }else if (isLoading()) {
            onFailed(PersonaError.create(5, "This ad is loading now, please wait some while"));
        } else {
            Intent intent = new Intent(Personaly.getContext(), getActivityClass());
            // Needed because the activity is started from a Context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity reads this extra and looks the instance up again through get.
            intent.putExtra("CampaignAd", getAdId());
            // Read by the activity's applyOrientation.
            String orientation = CACHE.getCurrent().orientation;
            if (!TextUtils.isEmpty(orientation)) {
                intent.putExtra("ort", orientation);
            }
            logTest("Starting Campaign activity");
            Personaly.getContext().startActivity(intent);
        }
    }

    @Override
    protected void dispose() {
        try {
            logTest("Clear Campaign CACHE");

            // Background tasks are cancelled by tag before the base state and cache are cleared.
            TaskRunner.cancel("CAMPAIGNS", true);
            TaskRunner.cancel("IMPRESSIONS_FINISHED", true);
            TaskRunner.cancel("IMPRESSIONS_STARTED", true);
            TaskRunner.cancel("IMPRESSIONS_CLICK", true);
            TaskRunner.cancel("CAN_VIEW", true);
            TaskRunner.cancel("CAN_REWARD", true);

            super.dispose();
            CACHE.clear();
        } catch (Throwable t) {
            // Failures during disposal are printed and swallowed.
            t.printStackTrace();
        }
    }

    /**
     * The alarm is cancelled first, even if the instance is then kept. An instance that is loading
     * or showing is left in the map and not disposed.
     */
    public static void dispose(@NonNull String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            // first of all, cancel alarm manager
            CampaignAlarmReceiver.cancelTimer();

            CampaignAd ad = instances.containsKey(placementId) ? instances.get(placementId) : null;
            if (ad != null && !ad.isLoading() && !ad.isShowing()) {
                ad.dispose();
                instances.remove(placementId);
                Logger2.log(TAG, "disposed");
            }
        }
    }

}
