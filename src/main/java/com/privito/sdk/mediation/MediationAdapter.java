package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.NativeAdView;

/**
 * An interface describing a common life cycle of a mediation adapter.
 * Should be implemented by all mediation adapters.
 */
public interface MediationAdapter {

    /**
     * Starts loading an ad; must run on the UI thread.
     */
    @UiThread
    void loadAd();

    @UiThread
    void showAd();

    @UiThread
    void renderAdView(@NonNull NativeAdView holder, @NonNull VisibilityChecker checker, @NonNull ImpressionOptions options);

    /**
     * Not marked for the UI thread, so it may be called from any thread to stop a load in
     * progress.
     */
    void interruptLoadAd();

    void clear();

    void invalidateAd();

    /**
     * This method should be called when activity is paused.
     */
    @UiThread
    void onActivityPaused();

    /**
     * This method should be called when activity is resumed.
     */
    @UiThread
    void onActivityResumed();

    /**
     * This method should be called when activity is destroyed.
     */
    @UiThread
    void onActivityDestroyed();

}
