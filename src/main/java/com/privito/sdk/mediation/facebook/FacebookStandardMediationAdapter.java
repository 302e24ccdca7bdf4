/*
 * Shows a Facebook SDK AdView banner inside a caller-supplied ViewGroup. The mediation banner size
 * is mapped to an SDK AdSize when the view is built, and unsupported sizes raise
 * InvalidConfigurationException from the constructor. Auto-refresh is turned off so the view loads
 * only when loadAd is called. Once the SDK reports a load, the banner replaces the container's
 * children before loaded is reported. A click is reported and then ends the adapter through
 * invalidateAd.
 */
package com.privito.sdk.mediation.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

class FacebookStandardMediationAdapter
        extends FacebookMediationAdapter
        implements StandardMediationAdapter {

    @NonNull
    private final ViewGroup viewGroup;
    /**
     * Nulled by invalidateAd; the null checks below then turn later loads, shows and callbacks
     * into no-ops.
     */
    @Nullable
    private AdView facebookView;

    FacebookStandardMediationAdapter(@NonNull ViewGroup viewGroup,
                                     @NonNull BannerSize bannerSize,
                                     @NonNull Args args,
                                     @NonNull MediationListener mediationListener,
                                     @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // Args supply only the placement id here; the delegated constructor uses the base
        // constructor that skips AdSettings registration.
        this(viewGroup, buildAdView(viewGroup.getContext(), args, bannerSize), mediationListener, mediationLogger);
    }

    @VisibleForTesting
    FacebookStandardMediationAdapter(@NonNull ViewGroup viewGroup,
                                     @NonNull AdView facebookView,
                                     @NonNull MediationListener mediationListener,
                                     @NonNull MediationLogger mediationLogger) {
        super(mediationListener, mediationLogger);
        this.viewGroup = viewGroup;
        this.facebookView = facebookView;
        this.facebookView.setAdListener(this);
        this.facebookView.disableAutoRefresh();
    }

    @NonNull
    private static AdView buildAdView(@NonNull Context context,
                                      @NonNull Args args,
                                      @NonNull BannerSize bannerSize) throws InvalidConfigurationException {
        return new AdView(context, args.placementId, calculateAdSize(bannerSize));
    }

    @NonNull
    private static AdSize calculateAdSize(@NonNull BannerSize bannerSize) throws InvalidConfigurationException {
        AdSize adSize;
        switch (bannerSize) {
            // BANNER_SIZE_320x50 maps to BANNER_HEIGHT_50 and BANNER_SIZE_728x90 to
            // BANNER_HEIGHT_90; any BannerSize value not listed throws.
            case BANNER_SIZE_320x50:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
            case BANNER_SIZE_728x90:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
            case BANNER_SIZE_INTERSTITIAL:
                adSize = AdSize.INTERSTITIAL;
                break;
            default:
                throw new InvalidConfigurationException("Unavailable banner size <" + bannerSize + ">");
        }
        return adSize;
    }

    @UiThread
    @Override
    public void loadAd() {
        if (facebookView != null) {
            super.loadAd();
            facebookView.loadAd();
        }
    }

    @UiThread
    @Override
    public void showAd() {
        if (!isDestroyed && facebookView != null) {
            // The banner is already in the container after onAdLoaded, so showing only reports the
            // show.
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void invalidateAd() {
        if (facebookView != null) {
            // The listener is removed before destroy so further SDK callbacks don't reach this
            // adapter. The field is nulled last, so identity checks against it fail afterwards.
            facebookView.setAdListener(null);
            facebookView.destroy();
            Views.removeFromParent(facebookView);
            facebookView = null;
        }
        super.invalidateAd();
    }

    @Override
    public void clear() {
    }

    @Override
    public void onError(Ad ad, @NonNull AdError adError) {
        if (ad == facebookView) {
            super.onError(ad, adError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == facebookView && facebookView != null) {
            // Earlier children of the container are removed so the banner is its only child when
            // loaded is reported.
            viewGroup.removeAllViews();
            viewGroup.addView(facebookView);
            super.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ad == facebookView && facebookView != null) {
            // Reporting first matters: invalidateAd sets isDestroyed, after which the base would
            // drop the click.
            super.onAdClicked(ad);
            invalidateAd();
        }
    }
}
