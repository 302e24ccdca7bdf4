/*
 * Shared base for the Facebook adapters that translates Facebook SDK listener callbacks into
 * mediation listener events. A single isDestroyed flag, set by invalidateAd, gates each event
 * reported here, so nothing is reported after invalidation. Subclasses override invalidateAd to
 * release their SDK object and must chain to this version. Errors, interrupted loads and activity
 * destruction all call the overridden invalidateAd, so the subclass's cleanup runs before any
 * failure is reported.
 */
package com.privito.sdk.mediation.facebook;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;

abstract class FacebookMediationAdapter implements MediationAdapter, AdListener {
    @NonNull
    final MediationListener mediationListener;
    @NonNull
    final MediationLogger mediationLogger;
    /**
     * Set only by invalidateAd and never cleared, so an adapter instance cannot be reused after
     * invalidation.
     */
    boolean isDestroyed;

    FacebookMediationAdapter(@NonNull Args args,
                             @NonNull MediationListener mediationListener,
                             @NonNull MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        // Runs for every adapter built through this constructor, so the mediation service name and
        // each test device id are registered again in the SDK's global settings per adapter.
        AdSettings.setMediationService("Privito");
        for (String testDeviceId : args.testDeviceIds) {
            AdSettings.addTestDevice(testDeviceId);
        }
    }

    /**
     * Skips all AdSettings registration; only the listener and logger are stored.
     */
    @VisibleForTesting
    FacebookMediationAdapter(@NonNull MediationListener mediationListener,
                             @NonNull MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @CallSuper
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @CallSuper
    @Override
    public void loadAd() {
        if (!isDestroyed) {
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        }
    }

    @CallSuper
    @Override
    public void interruptLoadAd() {
        if (!isDestroyed) {
            // Invalidating first sets isDestroyed, so a later SDK error for the same ad is dropped
            // and failure is reported just once.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void showAd() {
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @CallSuper
    @Override
    public void invalidateAd() {
        isDestroyed = true;
    }

    @CallSuper
    @Override
    public void onError(Ad ad, AdError adError) {
        if (!isDestroyed) {
            // Invalidation before reporting tears down the subclass's SDK object. The error code
            // then picks the status: NO_FILL_ERROR_CODE gives EMPTY and any other code gives
            // ERROR.
            invalidateAd();
            switch (adError.getErrorCode()) {
                case AdError.NO_FILL_ERROR_CODE:
                    mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                    break;
                default:
                    mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                    break;
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (!isDestroyed) {
            mediationListener.onBannerLoaded();
        }
    }

    @CallSuper
    @Override
    public void onAdClicked(Ad ad) {
        if (!isDestroyed) {
            mediationListener.onBannerClicked();
        }
    }
}
