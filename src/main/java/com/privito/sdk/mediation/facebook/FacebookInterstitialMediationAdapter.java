/*
 * Wraps a Facebook SDK InterstitialAd as a fullscreen mediation adapter. loadAd reports the load
 * start and asks the SDK ad to load, and the SDK then calls back into this object as its listener.
 * Each callback is forwarded only if it concerns the ad currently held. Load, error and click
 * handling reuse the shared base class, while display and dismissal map straight to onBannerShow
 * and onBannerClose. invalidateAd detaches and destroys the SDK ad and nulls the field; after
 * that, loads and shows do nothing and late callbacks fail the identity check.
 */
package com.privito.sdk.mediation.facebook;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialMediationAdapter
        extends FacebookMediationAdapter
        implements FullscreenMediationAdapter, InterstitialAdListener {
    @Nullable
    private InterstitialAd facebookAd;
    /**
     * Set on the first forwarded click and never cleared, so one adapter instance reports at most
     * one click however many the SDK sends.
     */
    private boolean isClicked;

    FacebookInterstitialMediationAdapter(@NonNull Activity activity,
                                         @NonNull Args args,
                                         @NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger mediationLogger) {
        super(args, mediationListener, mediationLogger);
        facebookAd = new InterstitialAd(activity, args.placementId);
        facebookAd.setAdListener(this);
    }

    /**
     * Uses the base constructor that skips the AdSettings setup, and registers no listener on the
     * given ad.
     */
    @VisibleForTesting
    FacebookInterstitialMediationAdapter(@NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger mediationLogger,
                                         @NonNull InterstitialAd facebookAd) {
        super(mediationListener, mediationLogger);
        this.facebookAd = facebookAd;
    }

    @Override
    public void loadAd() {
        if (facebookAd != null) {
            super.loadAd();
            facebookAd.loadAd();
        }
    }

    @Override
    public void showAd() {
        // Showing needs both a live ad and a finished load; otherwise only an error is logged and
        // no listener callback fires.
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        } else {
            mediationLogger.error("Facebook InterstitialAd does not available for showing");
        }
    }

    @Override
    public void invalidateAd() {
        if (facebookAd != null) {
            // The listener is removed before destroy so no further SDK callbacks reach this
            // adapter through it.
            facebookAd.setAdListener(null);
            facebookAd.destroy();
            facebookAd = null;
        }
        super.invalidateAd();
    }

    @Override
    public void clear() {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (ad == facebookAd) {
            super.onError(ad, adError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == facebookAd) {
            super.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad == facebookAd && !isClicked) {
            isClicked = true;
            super.onAdClicked(ad);
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (!isDestroyed && ad == facebookAd) {
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (!isDestroyed && ad == facebookAd) {
            mediationListener.onBannerClose();
        }
    }
}
