/*
 * Bridges an AdMob InterstitialAd to the SDK's fullscreen adapter contract by acting as the ad's
 * AdListener and translating its callbacks into MediationListener events. loadAd starts a request
 * and reports the start with a standard timeout, and showAd shows the AdMob ad. invalidateAd is
 * one-way: it sets isDestroyed, detaches the listener and drops the ad. After that, loads,
 * callbacks and interruptions are all ignored.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class AdMobInterstitialMediationAdapter
        extends AdListener
        implements FullscreenMediationAdapter {

    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final AdRequest adRequest;
    @Nullable
    private InterstitialAd interstitialAd;

    /**
     * Set only by invalidateAd and never cleared; each callback checks it first.
     */
    private boolean isDestroyed;

    /**
     * Keeps the click report to one per adapter, even if the user leaves the app several times.
     */
    private boolean clickedRecorded;

    AdMobInterstitialMediationAdapter(@NonNull final Args args,
                                      @NonNull final Activity activity,
                                      @NonNull final MediationListener mediationListener,
                                      @NonNull final MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        // Args turns its targeting into an AdRequest with the logger passed along, and every
        // loadAd reuses that request.
        adRequest = args.buildAdRequest(mediationLogger);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(args.adUnitId);
        interstitialAd.setAdListener(this);
    }

    /**
     * Takes a ready request and ad; unlike the Args constructor, it doesn't register this object
     * as the ad's listener.
     */
    @VisibleForTesting
    AdMobInterstitialMediationAdapter(@NonNull final AdRequest adRequest,
                                      @NonNull final MediationListener mediationListener,
                                      @NonNull final InterstitialAd interstitialAd) {
        this.mediationListener = mediationListener;
        this.adRequest = adRequest;
        this.interstitialAd = interstitialAd;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        // do nothing
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        // do nothing
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        // Leaving the activity ends the adapter for good, since invalidation can't be undone.
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        if (!isDestroyed) {
            if (interstitialAd != null) {
                interstitialAd.loadAd(adRequest);
            }
            // The start is reported after the request is issued and uses NetworkTimeout.STANDARD.
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        }
    }

    @Override
    public void interruptLoadAd() {
        if (!isDestroyed) {
            // Invalidates first so late AdMob callbacks are dropped, then reports the interruption
            // as an ERROR load failure.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void clear() {
        //do nothing
    }

    @Override
    @UiThread
    public void showAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull final NativeAdView adView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // An interstitial has no inline view to render, so this path is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        if (interstitialAd != null) {
            // Detaching the listener stops AdMob from calling back into this adapter once it is
            // invalidated.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void onAdLoaded() {
        if (!isDestroyed) {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        if (!isDestroyed) {
            // The AdMob error code is not passed on; every failure becomes AdapterStatus.ERROR,
            // and the adapter is invalidated first so later callbacks are ignored.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onAdOpened() {
        // Opening the interstitial is reported as the banner being shown.
        if (!isDestroyed) {
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void onAdClosed() {
        if (!isDestroyed) {
            mediationListener.onBannerClose();
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the application is the only click signal used here.
        if (!isDestroyed && !clickedRecorded) {
            mediationListener.onBannerClicked();
            clickedRecorded = true;
        }
    }

}
