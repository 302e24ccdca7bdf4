/*
 * Shows an AdMob banner inside a host ViewGroup for the mediation layer. The AdView gets a size
 * mapped from BannerSize, the ad unit id and this object as its listener; loadAd builds a fresh
 * request on each call, and onAdLoaded puts the view into the host and reports success.
 * invalidateAd detaches and destroys the view and sets isDestroyed, after which load, show and
 * callbacks do nothing; a load failure or a click also invalidates, so the adapter cannot be
 * reused after either.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class AdMobStandardMediationAdapter extends AdListener implements StandardMediationAdapter {
  @NonNull
  private final MediationListener mediationListener;
  @NonNull
  private final MediationLogger mediationLogger;
  @NonNull
  private final Args args;
  @NonNull
  private final ViewGroup viewGroup;
  /**
   * Null only after invalidateAd has destroyed it.
   */
  @Nullable
  private AdView adView;
  private boolean isDestroyed;

  AdMobStandardMediationAdapter(@NonNull final Args args,
                                @NonNull final BannerSize bannerSize,
                                @NonNull final ViewGroup viewGroup,
                                @NonNull final MediationListener mediationListener,
                                @NonNull final MediationLogger mediationLogger) {
    this(args, viewGroup, buildAdView(viewGroup.getContext(), bannerSize), mediationListener, mediationLogger);
  }

  @VisibleForTesting
  AdMobStandardMediationAdapter(@NonNull final Args args,
                                @NonNull final ViewGroup viewGroup,
                                @NonNull final AdView adView,
                                @NonNull final MediationListener mediationListener,
                                @NonNull final MediationLogger mediationLogger) {
    this.args = args;
    this.mediationListener = mediationListener;
    this.mediationLogger = mediationLogger;
    this.viewGroup = viewGroup;
    this.adView = adView;

    this.adView.setAdUnitId(args.adUnitId);
    this.adView.setAdListener(this);
  }

  @NonNull
  private static AdView buildAdView(@NonNull final Context context, @NonNull final BannerSize bannerSize) {
    final AdView adView = new AdView(context);
    final AdSize adSize = getAdSize(bannerSize);
    adView.setAdSize(adSize);
    return adView;
  }

  /**
   * BANNER_SIZE_728x90 maps to LEADERBOARD (728x90); any other size falls back to BANNER (320x50).
   */
  @NonNull
  private static AdSize getAdSize(@NonNull final BannerSize bannerSize) {
    AdSize adSize;
    switch (bannerSize) {
      case BANNER_SIZE_728x90:
        adSize = AdSize.LEADERBOARD;
        break;
      default:
        adSize = AdSize.BANNER;
        break;
    }
    return adSize;
  }

  @UiThread
  @Override
  public void onActivityPaused() {
    if (adView != null) {
      adView.pause();
    }
  }

  @UiThread
  @Override
  public void onActivityResumed() {
    if (adView != null) {
      adView.resume();
    }
  }

  @UiThread
  @Override
  public void onActivityDestroyed() {
    invalidateAd();
  }

  @UiThread
  @Override
  public void loadAd() {
    if (!isDestroyed && adView != null) {
      // Resumes first so a view paused by showAd or onActivityPaused is active again before the
      // request.
      adView.resume();
      mediationListener.onStartLoad(NetworkTimeout.STANDARD);
      // A new request is built from args on each load rather than reused.
      adView.loadAd(args.buildAdRequest(mediationLogger));
    }
  }

  @Override
  public void interruptLoadAd() {
    if (!isDestroyed) {
      invalidateAd();
      mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
  }

  @UiThread
  @Override
  public void showAd() {
    if (!isDestroyed && adView != null) {
      // Pauses the view one second after it is shown; the runnable checks adView again because
      // invalidateAd may null it in the meantime.
      adView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (adView != null) {
            adView.pause();
          }
        }
      }, 1000);
      mediationListener.onBannerShow();
    }
  }

  @UiThread
  @Override
  public void renderAdView(@NonNull final NativeAdView nativeAdView,
                           @NonNull final VisibilityChecker visibilityChecker,
                           @NonNull final ImpressionOptions impressionOptions) {

    throw new UnsupportedOperationException();
  }

  @Override
  public void invalidateAd() {
    isDestroyed = true;
    // The view is detached from the host before it is destroyed.
    viewGroup.removeView(adView);
    if (adView != null) {
      adView.setAdListener(null);
      adView.destroy();
      adView = null;
    }
  }

  @Override
  public void clear() {
  }

  @Override
  public void onAdLoaded() {
    if (!isDestroyed && adView != null) {
      // The host is emptied first so it holds only this banner.
      viewGroup.removeAllViews();
      viewGroup.addView(adView);
      mediationListener.onBannerLoaded();
    }
  }

  @Override
  public void onAdFailedToLoad(final int errorCode) {
    if (!isDestroyed) {
      invalidateAd();
      mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
  }

  @Override
  public void onAdOpened() {
    if (!isDestroyed) {
      // The view is destroyed before the click is reported; a later onAdLeftApplication then sees
      // the flag and reports nothing, so opening and leaving the app counts as one click.
      invalidateAd();
      mediationListener.onBannerClicked();
    }
  }

  @Override
  public void onAdClosed() {
  }

  @Override
  public void onAdLeftApplication() {
    onAdOpened();
  }
}
