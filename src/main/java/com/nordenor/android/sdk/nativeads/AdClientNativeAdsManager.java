/*
 * Issues native ad requests using one context, configuration and renderer, and tracks each ad
 * through two lists: pending while it loads, and loaded once an onLoadingAd callback finds it
 * loaded. Each request wraps the caller's listener in a hook that updates these lists before
 * forwarding the callback. resume and pause act on loaded ads only, while destroy tears down both
 * pending and loaded ads.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.util.AdClientLog;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdClientNativeAdsManager {
    private HashMap<ParamsType, Object> configuration;
    private AdClientNativeAdRenderer renderer;
    private Context context;
    /**
     * Copy-on-write lists let the loops in resume, pause and destroy iterate over snapshots while
     * callbacks add or remove entries.
     */
    private CopyOnWriteArrayList<AdClientNativeAd> loadedAds;
    private CopyOnWriteArrayList<AdClientNativeAd> pendingAds;

    public AdClientNativeAdsManager(@NonNull Context context,
                                    HashMap<ParamsType, Object> configuration,
                                    final AdClientNativeAdRenderer renderer) {
        this.context = context;
        this.configuration = configuration;
        this.renderer = renderer;
        this.loadedAds = new CopyOnWriteArrayList<>();
        this.pendingAds = new CopyOnWriteArrayList<>();
    }

    public void loadNativeAd(ClientNativeAdListener nativeAdListener) {
        // Uses the values given at construction. Each call creates a new ad, so several requests
        // can be in flight at once.
        requestAd(context, configuration, renderer, nativeAdListener);
    }

    private void requestAd(@NonNull Context context,
                           HashMap<ParamsType, Object> configuration,
                           AdClientNativeAdRenderer renderer,
                           @NonNull final ClientNativeAdListener clientNativeAdListener) {
        // Hook that keeps the pending and loaded lists in step with the ad's state, then passes
        // each event on to the caller's listener.
        ClientNativeAdListener nativeAdListenerHook = new ClientNativeAdListener() {
            @Override
            public void onReceivedAd(AdClientNativeAd adClientNativeAd, boolean fromUIThread) {
                // Guards the caller's listener even though it is marked NonNull, because
                // loadNativeAd passes it on without a check.
                if (clientNativeAdListener != null) {
                    clientNativeAdListener.onReceivedAd(adClientNativeAd, fromUIThread);
                }
            }

            @Override
            public void onFailedToReceiveAd(AdClientNativeAd adClientNativeAd, boolean fromUIThread) {
                // A failed ad is destroyed and dropped from pending before the caller is told, so
                // the ad handed to onFailedToReceiveAd is already destroyed.
                adClientNativeAd.destroy();
                pendingAds.remove(adClientNativeAd);
                if (clientNativeAdListener != null)
                    clientNativeAdListener.onFailedToReceiveAd(adClientNativeAd, fromUIThread);
            }

            @Override
            public void onClickedAd(AdClientNativeAd adClientNativeAd, boolean fromUIThread) {
                if (clientNativeAdListener != null)
                    clientNativeAdListener.onClickedAd(adClientNativeAd, fromUIThread);
            }

            @Override
            public void onLoadingAd(AdClientNativeAd adClientNativeAd, String message, boolean fromUIThread) {
                // Only a loaded ad moves from pending to loaded. The contains check avoids a
                // second entry if this callback fires more than once for the same ad.
                if (adClientNativeAd.isAdLoaded()) {
                    pendingAds.remove(adClientNativeAd);
                    if (!loadedAds.contains(adClientNativeAd))
                        loadedAds.add(adClientNativeAd);
                }
                if (clientNativeAdListener != null)
                    clientNativeAdListener.onLoadingAd(adClientNativeAd, message, fromUIThread);
            }
        };

        // The ad is created before validation, so even a rejected request reports failure with a
        // concrete ad object.
        AdClientNativeAd adClientNativeAd = new AdClientNativeAd(context);
        // Checked in the order context, configuration, renderer. The first missing value fails the
        // request through the hook, which destroys the ad. This branch passes false for the
        // UI-thread flag instead of asking isUiThread.
        if (context == null) {
            AdClientLog.e("AdClientSDK", "context is not allowed to be null", null);
            nativeAdListenerHook.onFailedToReceiveAd(adClientNativeAd, false);
        } else if (configuration == null) {
            AdClientLog.e("AdClientSDK", "configuration is not allowed to be null", null);
            nativeAdListenerHook.onFailedToReceiveAd(adClientNativeAd, AdClientNativeAd.isUiThread(context));
        } else if (renderer == null) {
            AdClientLog.e("AdClientSDK", "renderer is not allowed to be null", null);
            nativeAdListenerHook.onFailedToReceiveAd(adClientNativeAd, AdClientNativeAd.isUiThread(context));
        } else {
            adClientNativeAd.setConfiguration(context, configuration);
            adClientNativeAd.setRenderer(renderer);
            adClientNativeAd.setClientNativeAdListener(nativeAdListenerHook);
            // Added to pending before load starts, so callbacks fired during load can find it
            // there to remove or promote.
            pendingAds.add(adClientNativeAd);
            adClientNativeAd.load(context);
        }
    }

    public void resume(Context context) {
        for (AdClientNativeAd adClientNativeAd : loadedAds) {
            if (adClientNativeAd != null && !adClientNativeAd.isDestroyed()) {
                adClientNativeAd.resume(context);
            }
        }
    }

    public void pause() {
        for (AdClientNativeAd adClientNativeAd : loadedAds) {
            if (adClientNativeAd != null && !adClientNativeAd.isDestroyed()) {
                adClientNativeAd.pause();
            }
        }
    }

    public void destroy() {
        // Entries are never removed here, so both lists keep destroyed ads; the isDestroyed checks
        // skip them in later calls.
        for (AdClientNativeAd adClientNativeAd : pendingAds) {
            if (adClientNativeAd != null && !adClientNativeAd.isDestroyed()) {
                adClientNativeAd.destroy();
            }
        }
        for (AdClientNativeAd adClientNativeAd : loadedAds) {
            if (adClientNativeAd != null && !adClientNativeAd.isDestroyed()) {
                adClientNativeAd.destroy();
            }
        }
    }
}
