/*
 * Adapts Appnext native ads to the SDK's NativeAdWrapper. The constructor initialises Appnext and
 * builds an AppnextAPI for a placement ID. load requests up to ten ads, picks the first candidate
 * the AppnextAdBlocker does not block, and fills the assets from it. The blocker keeps two
 * SharedPreferences maps from banner ID to timestamp, one for loaded and one for shown ads, and an
 * entry younger than 120 minutes blocks that banner. render and sendImpressionsFromSupportNetwork
 * refresh those entries, and sendImpressionsFromSupportNetwork sends an Appnext impression only
 * for banners not shown within the window.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.base.Appnext;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AppnextNativeAdapter extends NativeAdWrapper {

    /**
     * Image URL for the privacy icon asset added in load; render looks for a view under the same
     * key and wires its click to Appnext's privacy handler.
     */
    private static final String APPNEXT_PRIVACY_INFORMATION_ICON = "http://cdn.adserver.example/imgs/appnext_privacy_icon.png";

    /**
     * All state lives in static members and app-wide SharedPreferences, so block entries outlive a
     * single adapter instance and are seen by every later load.
     */
    private static class AppnextAdBlocker {

        private static final String PREFS_NAME_LOADED = "AppnextSupport_loaded_prefs";
        private static final String KEY_LAST_UPDATE_LOADED = "last_update_loaded";
        private static final int MINUTES_TO_LOAD_BLOCK = 120;

        private static final String PREFS_NAME_SHOWED = "AppnextSupport_showed_prefs";
        private static final String KEY_LAST_UPDATE_SHOWED = "last_update_showed";
        private static final int MINUTES_TO_SHOW_BLOCK = 120;

        /**
         * One lock guards both preference files. Java monitors are reentrant, so
         * isInBlockListLoaded can call removeFromLoaded while already holding it.
         */
        private static final Object lock = new Object();

        private static SharedPreferences getPrefs(Context context, String prefsName) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        /**
         * Each list is cleared as a whole once its last-update time is more than 120 minutes old,
         * before any per-banner check runs.
         */
        static synchronized void checkAll(Context context) {
            checkLoaded(context);
            checkShowed(context);
        }

        /**
         * Because && binds tighter than ||, the loaded list is consulted only when the shown-list
         * check does not block. A null ad is never blocked, because both checks return false for
         * it.
         */
        static boolean isInBlockAllLists(Context context, AppnextAd appnextAd) {
            return appnextAd != null && isInBlockListShowed(context, appnextAd) || isInBlockListLoaded(context, appnextAd);
        }

        /**
         * Writes banner ID to now and refreshes the list's last-update key in a single commit.
         * isShowAfterLoad only suppresses the log line. An ad added at time T stays blocked until
         * more than 120 whole minutes after T.
         */
        static void addToLoaded(Context context, AppnextAd appnextAd, boolean isShowAfterLoad) {
            synchronized (lock) {
                if (appnextAd != null) {
                    long now = System.currentTimeMillis();
                    SharedPreferences preferences = getPrefs(context, PREFS_NAME_LOADED);
                    // commit writes synchronously, so a later blocker check sees the entry
                    // straight away.
                    boolean commited = preferences.edit().putLong(appnextAd.getBannerID(), now)
                            .putLong(KEY_LAST_UPDATE_LOADED, now)
                            .commit();

                    if (!isShowAfterLoad && commited) {
                        AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocking [b_id]:" + appnextAd.getBannerID() + ", [c_id]:" + appnextAd.getCampaignID() + " title:" + appnextAd.getAdTitle());
                    }
                }
            }
        }

        @SuppressLint("ApplySharedPref")
        static void removeFromLoaded(Context context, AppnextAd appnextAd) {
            synchronized (lock) {
                if (appnextAd != null) {
                    long now = System.currentTimeMillis();
                    // Removing a banner still refreshes the last-update key, which also delays the
                    // whole-list clear done by checkLoaded.
                    getPrefs(context, PREFS_NAME_LOADED).edit().remove(appnextAd.getBannerID())
                            .putLong(KEY_LAST_UPDATE_LOADED, now)
                            .commit();
                }
            }
        }

        static void checkLoaded(Context context) {
            synchronized (lock) {
                SharedPreferences preferences = getPrefs(context, PREFS_NAME_LOADED);
                if (preferences.contains(KEY_LAST_UPDATE_LOADED)) {
                    long now = System.currentTimeMillis();
                    long allUpdateTime = preferences.getLong(KEY_LAST_UPDATE_LOADED, 0L);
                    if (allUpdateTime > 0) {
                        long diff = now - allUpdateTime;
                        // TimeUnit.convert truncates, so 7,259,999 ms counts as 120 minutes and
                        // does not pass the check below. At least 121 whole minutes (7,260,000 ms)
                        // must pass before the list is cleared.
                        long minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                        if (minutes > MINUTES_TO_LOAD_BLOCK) {
                            // clear also drops the last-update key, so this list is not checked
                            // for expiry again until the next add or remove writes it.
                            boolean commited = preferences.edit().clear().commit();
                            AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocking cleared: " + commited);
                        }
                    }
                }
            }
        }

        static boolean isInBlockListLoaded(Context context, AppnextAd appnextAd) {
            synchronized (lock) {
                if (appnextAd != null) {
                    SharedPreferences preferences = getPrefs(context, PREFS_NAME_LOADED);
                    if (preferences.contains(appnextAd.getBannerID())) {
                        long now = System.currentTimeMillis();
                        long updateTime = preferences.getLong(appnextAd.getBannerID(), 0L);
                        // A stored time of 0 neither blocks the banner nor removes its entry.
                        if (updateTime > 0) {
                            long diff = now - updateTime;
                            long minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                            // An expired entry is removed and the method returns false, so the
                            // banner may be picked again.
                            if (minutes > MINUTES_TO_LOAD_BLOCK) {
                                removeFromLoaded(context, appnextAd);
                            } else {
                                AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocked [b_id]:" + appnextAd.getBannerID() + ", [c_id]:" + appnextAd.getCampaignID() + " title:" + appnextAd.getAdTitle());
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }

        /**
         * Shown-list counterpart of addToLoaded. It records now for the banner and refreshes the
         * list's last-update key, and it logs whenever the commit succeeds.
         */
        static void addToSowed(Context context, AppnextAd appnextAd) {
            synchronized (lock) {
                if (appnextAd != null) {
                    long now = System.currentTimeMillis();
                    SharedPreferences preferences = getPrefs(context, PREFS_NAME_SHOWED);
                    boolean commited = preferences.edit().putLong(appnextAd.getBannerID(), now)
                            .putLong(KEY_LAST_UPDATE_SHOWED, now)
                            .commit();
                    if (commited) {
                        AdClientLog.d("AdClientSDK", "Appnext native appnextAd show blocking [b_id]:" + appnextAd.getBannerID() + ", [c_id]:" + appnextAd.getCampaignID() + " title:" + appnextAd.getAdTitle());
                    }
                }
            }
        }

        @SuppressLint("ApplySharedPref")
        static void removeFromShowed(Context context, AppnextAd appnextAd) {
            synchronized (lock) {
                if (appnextAd != null) {
                    long now = System.currentTimeMillis();
                    getPrefs(context, PREFS_NAME_SHOWED).edit().remove(appnextAd.getBannerID())
                            .putLong(KEY_LAST_UPDATE_SHOWED, now)
                            .commit();
                }
            }
        }

        /**
         * Same whole-list expiry as checkLoaded, applied to the shown list with its own 120-minute
         * limit.
         */
        static void checkShowed(Context context) {
            synchronized (lock) {
                SharedPreferences preferences = getPrefs(context, PREFS_NAME_SHOWED);
                if (preferences.contains(KEY_LAST_UPDATE_SHOWED)) {
                    long now = System.currentTimeMillis();
                    long allUpdateTime = preferences.getLong(KEY_LAST_UPDATE_SHOWED, 0L);
                    if (allUpdateTime > 0) {
                        long diff = now - allUpdateTime;
                        long minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                        if (minutes > MINUTES_TO_SHOW_BLOCK) {
                            boolean commited = preferences.edit().clear().commit();
                            AdClientLog.d("AdClientSDK", "Appnext native appnextAd load blocking cleared: " + commited);
                        }
                    }
                }
            }
        }

        /**
         * Same truncated-minute rule as isInBlockListLoaded. An expired entry is removed and does
         * not block.
         */
        static boolean isInBlockListShowed(Context context, AppnextAd appnextAd) {
            synchronized (lock) {
                if (appnextAd != null) {
                    SharedPreferences preferences = getPrefs(context, PREFS_NAME_SHOWED);
                    if (preferences.contains(appnextAd.getBannerID())) {
                        long now = System.currentTimeMillis();
                        long updateTime = preferences.getLong(appnextAd.getBannerID(), 0L);
                        if (updateTime > 0) {
                            long diff = now - updateTime;
                            long minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                            if (minutes > MINUTES_TO_SHOW_BLOCK) {
                                removeFromShowed(context, appnextAd);
                            } else {
                                AdClientLog.d("AdClientSDK", "Appnext native appnextAd show blocked [b_id]:" + appnextAd.getBannerID() + ", [c_id]:" + appnextAd.getCampaignID() + " title:" + appnextAd.getAdTitle());
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Created in the constructor and finished and nulled by destroy; the click handler checks it
     * for null.
     */
    private AppnextAPI appnextAPI;
    /**
     * The chosen ad, set only when load finds an unblocked candidate; it is null before that and
     * after destroy.
     */
    private AppnextAd appnextAd;

    public AppnextNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd adClientNativeAd, String placementID) throws Exception {
        super(context, adClientNativeAd);

        // Appnext is initialised with the context before the API object is created for the
        // placement.
        Appnext.init(context);
        appnextAPI = new AppnextAPI(context, placementID);
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // The listener is installed before loadAds is called, so it receives the result of this
        // request.
        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {

            NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.APPNEXT) {
            };

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: onAdsLoaded");

                // Expiring stale lists first means that entries older than the window no longer
                // filter out candidates.
                AppnextAdBlocker.checkAll(context);

                if (appnextAds != null && appnextAds.size() > 0) {
                    AppnextAd ad = null;
                    for (AppnextAd candidate : appnextAds) {
                        if (!AppnextAdBlocker.isInBlockAllLists(context, candidate)) {
                            // The chosen banner is marked as loaded at once, so later loads skip
                            // it for the next 120 minutes.
                            AppnextAdBlocker.addToLoaded(context, candidate, false);
                            ad = candidate;
                            break;
                        }
                    }

                    if (ad != null) {
                        addImageAsset("icon_img", new ImageAsset(ad.getImageURL(), 0, 0));
                        addImageAsset("main_img", new ImageAsset(ad.getWideImageURL(), 0, 0));
                        addTextAsset("title_asset", ad.getAdTitle());
                        addTextAsset("subtitle_asset", ad.getCategories());
                        addTextAsset("description_asset", ad.getAdDescription());
                        addTextAsset("rating_asset", ad.getStoreRating());
                        // The call-to-action text is the fixed word "INSTALL" rather than anything
                        // taken from the ad.
                        addTextAsset("cta_asset", "INSTALL");
                        addImageAsset("privacy_icon_img_asset", new ImageAsset(APPNEXT_PRIVACY_INFORMATION_ICON, 0, 0));
                        appnextAd = ad;
                        abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
                    } else {
                        // Every candidate was blocked, so the load is reported as a failure even
                        // though Appnext returned ads.
                        abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd);
                    }
                } else {
                    abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd);
                }
            }

            @Override
            public void onError(String s) {
                AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: onError: " + s);

                abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd);
            }
        });
        // Ten ads are requested so that blocked candidates can be skipped in favour of later ones.
        AppnextAdRequest appnextAdRequest = new AppnextAdRequest();
        // The category is null when no targeting categories are given.
        appnextAdRequest.setCategory(getCategory(getNativeAd().getParamParser().getTargetingParams()));
        appnextAdRequest.setCount(10);
        appnextAPI.loadAds(appnextAdRequest);
    }

    /**
     * Returns the first element, in the collection's own iteration order, of a copy of the
     * targeting categories. Returns null when the params or their categories are null or empty.
     */
    private String getCategory(TargetingParams targetingParams) {
        String result = null;
        if (targetingParams != null && targetingParams.getCategories() != null && targetingParams.getCategories().size() > 0) {
            //get first category for case if found several
            ArrayList<String> list = new ArrayList<>(targetingParams.getCategories());
            result = list.get(0);
        }
        return result;
    }

    @Override
    public void destroy() {
        if (appnextAPI != null) {
            // finish releases the Appnext API object. Nulling it makes the main click handler do
            // nothing afterwards.
            appnextAPI.finish();
            appnextAPI = null;
        }
        if (appnextAd != null) {
            appnextAd = null;
        }
        super.destroy();
    }

    @Override
    synchronized protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        if (appnextAd != null) {
            // Showing the ad refreshes its loaded timestamp, using the application context, which
            // restarts its 120-minute load block.
            AppnextAdBlocker.addToLoaded(adClientNativeAdView.getContext().getApplicationContext(), appnextAd, true);
        }
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appnextAPI != null) {
                    // The opened listener is installed on every click before adClicked, so a store
                    // opening reports a click through NativeAdListener. An opening error is only
                    // logged.
                    appnextAPI.setOnAdOpenedListener(new AppnextAPI.OnAdOpened() {
                        @Override
                        public void storeOpened() {
                            AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: OnAdOpened.storeOpened");

                            NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.APPNEXT) {
                            };
                            abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                        }

                        @Override
                        public void onError(String s) {
                            AdClientLog.d("AdClientSDK", "[APPNEXT] [NATIVE]: OnAdOpened.onError");
                        }
                    });

                    if (appnextAd != null) {
                        appnextAPI.adClicked(appnextAd);
                    }
                }
            }
        });

        // The privacy icon is flagged and wired only when the layout has a view for that asset
        // key.
        ImageView imageView = (ImageView) getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "privacy_icon_img_asset");
        if (imageView != null) {
            setSupportNetworkHasPrivacyIcon(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appnextAd != null) {
                        appnextAPI.privacyClicked(appnextAd);
                    }
                }
            });
        }

    }

    @Override
    synchronized public void sendImpressionsFromSupportNetwork(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        if (appnextAPI != null && appnextAd != null) {
            NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.APPNEXT) {
            };

            // The loaded timestamp is refreshed and the shown list is expired before the shown
            // check below.
            AppnextAdBlocker.addToLoaded(adClientNativeAdView.getContext(), appnextAd, true);
            AppnextAdBlocker.checkShowed(adClientNativeAdView.getContext());
            // Appnext gets the impression only if this banner was not shown within the window.
            // Either way, the impressions-sent flag is set and onReceivedAd is reported, every
            // time this runs with a loaded ad.
            if (!AppnextAdBlocker.isInBlockListShowed(adClientNativeAdView.getContext(), appnextAd)) {
                appnextAPI.adImpression(appnextAd);
                AppnextAdBlocker.addToSowed(adClientNativeAdView.getContext(), appnextAd);
            }
            setImpressionsSentBySupportNetwork(true);
            AdClientLog.d("AdClientSDK", "Appnext impression send");
            abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
