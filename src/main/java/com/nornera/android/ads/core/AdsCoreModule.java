/*
 * Reached through AdsDependencyLocator.getAdsCoreModule; requestAd reports back only through the
 * request's onLoaded or onFailed.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.fullscreen.FullscreenAd;

/**
 * The ads runtime: sends ad requests, and keeps the full-screen ad that the ad activity shows.
 */
public interface AdsCoreModule
{
    void requestAd(AdLoadRequest request);

    FullscreenAd getFullscreenAd();

    void setFullscreenAd(FullscreenAd ad);
}
