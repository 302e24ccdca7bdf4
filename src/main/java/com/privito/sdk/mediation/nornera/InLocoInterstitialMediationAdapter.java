/*
 * Connects one NorneRa InterstitialAd to the mediation layer's fullscreen adapter contract. The
 * constructor attaches a private listener to the interstitial; loadAd sends a request built from
 * Args, and showAd displays the ad. The listener forwards the SDK callbacks to MediationListener.
 * It reports only the first load outcome, ready or error, and ignores callbacks from any other
 * InterstitialAd instance.
 */
package com.privito.sdk.mediation.nornera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.VisibilityChecker;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

class InLocoInterstitialMediationAdapter extends NorneRaMediationAdapter implements FullscreenMediationAdapter {

    @NonNull
    private final InterstitialAd interstitial;
    @NonNull
    private final Args args;
    @NonNull
    @VisibleForTesting
    final InLocoInterstitialAdListener adListener;

    InLocoInterstitialMediationAdapter(@NonNull Context context, @NonNull Args args, @NonNull MediationListener listener, @NonNull MediationLogger logger) {
        super(context, listener, logger);
        this.args = args;
        this.adListener = new InLocoInterstitialAdListener();
        this.interstitial = new InterstitialAd(context);
        interstitial.setInterstitialAdListener(adListener);
    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityDestroyed() {

    }

    @Override
    public void loadAd() {
        // Each call builds a fresh AdRequest from the same Args.
        interstitial.loadAd(args.buildAdRequest());
    }

    /**
     * Detaches the listener first, then reports ERROR itself rather than waiting for an SDK
     * callback.
     */
    @Override
    public void interruptLoadAd() {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void showAd() {
        interstitial.show();
    }

    @Override
    public void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Interstitials show through showAd, so rendering into a native view always throws.
        throw new UnsupportedOperationException("Unsupported operation RenderAdView");
    }

    @Override
    public void invalidateAd() {
        // Clears the listener on the SDK ad, which cuts off forwarding to the mediation listener.
        interstitial.setInterstitialAdListener(null);
    }

    @Override
    public void clear() {

    }

    @VisibleForTesting
    @NonNull
    InterstitialAd getInLocoInterstitialAd() {
        return interstitial;
    }

    private class InLocoInterstitialAdListener extends InterstitialAdListener {
        /**
         * False until the first ready or error callback and never reset, so at most one load
         * result reaches the mediation listener per adapter.
         */
        private boolean eventRegistered;

        @Override
        public void onAdReady(@Nullable InterstitialAd interstitialAd) {
            // The reference check skips callbacks carrying a different or null ad object.
            if (!eventRegistered && (interstitial == interstitialAd)) {
                eventRegistered = true;
                mediationListener.onBannerLoaded();
            }
        }

        @Override
        public void onAdError(@Nullable InterstitialAd interstitialAd, @Nullable AdError error) {
            if (!eventRegistered && (interstitial == interstitialAd)) {
                eventRegistered = true;
                // NO_FILL is reported as EMPTY and every other error, including a null one, as
                // ERROR.
                if (error == AdError.NO_FILL) {
                    mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                } else {
                    mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                }
            }
        }

        @Override
        public void onAdOpened(@Nullable InterstitialAd interstitialAd) {
            // Show, close and click events are not gated by eventRegistered, so each SDK callback
            // is forwarded every time it arrives.
            if (interstitial == interstitialAd) {
                mediationListener.onBannerShow();
            }
        }

        @Override
        public void onAdClosed(@Nullable InterstitialAd interstitialAd) {
            if (interstitial == interstitialAd) {
                mediationListener.onBannerClose();
            }
        }

        @Override
        public void onAdLeftApplication(@Nullable InterstitialAd interstitialAd) {
            if (interstitial == interstitialAd) {
                mediationListener.onBannerClicked();
            }
        }
    }
}
