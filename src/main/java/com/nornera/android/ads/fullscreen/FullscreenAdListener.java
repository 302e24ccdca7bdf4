/*
 * No-op base for view callbacks: FullscreenAd and FullscreenAdFragment subclass it and override
 * only the events they handle.
 */
package com.nornera.android.ads.fullscreen;

import in.ubee.api.ads.AdError;

class FullscreenAdListener
{

  public void onAdLoaded(FullscreenAdView adView)
  {
  }

  public void onAdClicked()
  {
  }

  public void onAdClosed(FullscreenAdView adView)
  {
  }

  public void onAdOpened(FullscreenAdView adView)
  {
  }

  public void onAdError(FullscreenAdView adView, AdError error)
  {
  }
}
