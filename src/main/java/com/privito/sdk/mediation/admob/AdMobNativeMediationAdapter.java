/*
 * Base for AdMob native ad adapters: it builds one AdLoader, with this object as its listener, and
 * one AdRequest, then reports loads, failures, clicks and impressions to a MediationListener.
 * Subclasses supply the format-specific loader setup through forAdType and the AdMob view through
 * buildAdView. renderAdView moves the caller's child views into that AdMob view and hands the host
 * view to an impression tracker manager, whose recordImpression callback reports the show. An
 * isDestroyed flag, set by invalidateAd and never cleared, turns later loads and most listener
 * callbacks into no-ops.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

abstract class AdMobNativeMediationAdapter extends AdListener implements NativeMediationAdapter, ViewImpressionTracker.Listener, Dumpable {
  /**
   * Package-visible, unlike the other fields, so subclasses in this package can report to it
   * directly.
   */
  @NonNull
  final MediationListener mediationListener;
  @NonNull
  private final MediationLogger mediationLogger;
  @NonNull
  private final ViewImpressionTrackerManager impressionTrackerManager;
  @NonNull
  private final AdRequest adRequest;
  @NonNull
  private final AdLoader adLoader;
  /**
   * Set only by invalidateAd and never reset; loads and most callbacks check it first.
   */
  private boolean isDestroyed;

  AdMobNativeMediationAdapter(@NonNull final Args args,
                              @NonNull final Context context,
                              @NonNull final MediationListener mediationListener,
                              @NonNull final MediationLogger mediationLogger) {
    this.mediationListener = mediationListener;
    this.mediationLogger = mediationLogger;

    this.adRequest = args.buildAdRequest(mediationLogger);
    // forAdType runs inside this constructor, before subclass fields are initialized, so overrides
    // must not rely on their own instance state.
    this.adLoader = forAdType(new AdLoader.Builder(context, args.adUnitId)
        .withAdListener(this))
        .build();

    impressionTrackerManager = new ViewImpressionTrackerManager();
  }

  /**
   * Takes a ready AdRequest and AdLoader instead of building them from Args; unlike the other
   * constructor it does not register this object as the loader's listener.
   */
  AdMobNativeMediationAdapter(@NonNull final AdRequest adRequest,
                              @NonNull final Context context,
                              @NonNull final MediationListener mediationListener,
                              @NonNull final MediationLogger mediationLogger,
                              @NonNull final AdLoader adLoader) {
    this.mediationListener = mediationListener;
    this.mediationLogger = mediationLogger;
    this.adRequest = adRequest;
    this.adLoader = adLoader;
    impressionTrackerManager = new ViewImpressionTrackerManager();
  }

  @UiThread
  @Override
  public void onActivityResumed() {
    // Do nothing
  }

  @UiThread
  @Override
  public void onActivityPaused() {
    // Do nothing
  }

  @CallSuper
  @UiThread
  @Override
  public void onActivityDestroyed() {
    invalidateAd();
  }

  @UiThread
  @Override
  public void loadAd() {
    // Skips the request after invalidation and while the loader still has one in flight, so
    // repeated calls send one request at a time.
    if (isDestroyed || adLoader.isLoading()) {
      return;
    }
    adLoader.loadAd(adRequest);
    mediationListener.onStartLoad(NetworkTimeout.STANDARD);
  }

  @Override
  public void interruptLoadAd() {
    if (!isDestroyed) {
      invalidateAd();
      // Reports ERROR only on the first interrupt; invalidateAd sets the flag, so a second call
      // does nothing.
      mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
  }

  @UiThread
  @Override
  public void showAd() {
    throw new UnsupportedOperationException();
  }

  @UiThread
  @Override
  public void renderAdView(@NonNull final NativeAdView sourceNativeAdView,
                           @NonNull final VisibilityChecker visibilityChecker,
                           @NonNull final ImpressionOptions impressionOptions) {
    // A null from buildAdView leaves the source view untouched and starts no tracking.
    final com.google.android.gms.ads.formats.NativeAdView nativeAdView = buildAdView(sourceNativeAdView);
    if (nativeAdView == null) {
      mediationLogger.error("[AdMob] nativeAd does not available for showing");
      return;
    }

    // Index 0 is read on every pass because each removal shifts the remaining children down, and
    // the count is taken once; with three children the loop moves all three in their original
    // order.
    for (int i = 0, count = sourceNativeAdView.getChildCount(); i < count; i++) {
      final View view = sourceNativeAdView.getChildAt(0);
      if (view != null) {
        sourceNativeAdView.removeView(view);
        nativeAdView.addView(view);
      }
    }
    // After the move the source holds only the AdMob view, which now wraps the original children.
    sourceNativeAdView.removeAllViews();
    sourceNativeAdView.addView(nativeAdView);

    // The source view, not the AdMob wrapper, is tracked; when the manager counts an impression it
    // calls recordImpression on this adapter.
    final boolean shouldBeTracked = impressionTrackerManager.add(sourceNativeAdView, this, impressionOptions, visibilityChecker);
    if (!shouldBeTracked) {
      mediationLogger.error("[AdMob] nativeAd was unable to track impression");
    }
  }

  @CallSuper
  @Override
  public void invalidateAd() {
    isDestroyed = true;
    impressionTrackerManager.clear();
  }

  @CallSuper
  @Override
  public void clear() {
    // Unlike invalidateAd, only drops the impression trackers and does not set the flag, so
    // loading still works afterwards.
    impressionTrackerManager.clear();
  }

  @Override
  public void recordImpression(@NonNull final View nestedView) {
    if (!isDestroyed) {
      mediationListener.onBannerShow();
    }
  }

  @Override
  public void dump(@NonNull final Printer printer, @NonNull final String prefix) {
    // The identity hash in hex tells instances apart even when toString is overridden.
    printer.println(prefix + "AdMobNativeMediationAdapter (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    impressionTrackerManager.dump(printer, prefix + "  ");
  }

  @Override
  public void onAdFailedToLoad(final int errorCode) {
    if (isDestroyed) {
      return;
    }

    // ERROR_CODE_NO_FILL maps to EMPTY; every other code, for example ERROR_CODE_NETWORK_ERROR,
    // maps to ERROR.
    switch (errorCode) {
      case AdRequest.ERROR_CODE_NO_FILL:
        mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
        break;
      default:
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
  }

  @Override
  public void onAdOpened() {
    if (!isDestroyed) {
      mediationListener.onBannerClicked();
    }
  }

  @Override
  public void onAdClosed() {
  }

  @Override
  public void onAdLeftApplication() {
    // Leaving the app reports a click just as onAdOpened does, and neither sets the flag, so each
    // call reports again.
    if (!isDestroyed) {
      mediationListener.onBannerClicked();
    }
  }

  @NonNull
  protected abstract AdLoader.Builder forAdType(@NonNull AdLoader.Builder builder);

  @Nullable
  protected abstract com.google.android.gms.ads.formats.NativeAdView buildAdView(@NonNull NativeAdView nativeAdView);
}
