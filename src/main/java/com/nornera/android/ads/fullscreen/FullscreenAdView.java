/*
 * Displays an advertisement's content and relays loader events to a single FullscreenAdListener.
 * loadAd hands the advertisement to loadFrom with a listener that forwards open, load, click,
 * close and error events, and starts viewability tracking on load. destroy stops that tracking
 * before the base view is torn down.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import in.ubee.api.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentLoader;
import in.ubee.api.ads.core.AdContentView;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ViewabilityManager;

public class FullscreenAdView extends AdContentView
{

  /**
   * Starts as a no-op listener, so events that arrive before setAdListener need no null check.
   * setAdListener replaces it, and only the latest listener receives events.
   */
  private FullscreenAdListener listener = new FullscreenAdListener();

  @VisibleForTesting
  protected ViewabilityManager viewabilityTracker;

  public FullscreenAdView(Context context)
  {
    super(context);

    setBackgroundResource(R.color.ilm_black_translucent);
    setCloseEnabled(true);

    viewabilityTracker = new ViewabilityManager();
  }

  public void loadAd(Advertisement adResponse)
  {
    loadFrom(adResponse, new AdContentLoader.Listener()
    {
      @Override
      public boolean isViewabilityTimerStarted(Advertisement ad)
      {
        return viewabilityTracker.isTimerStarted(ad);
      }

      @Override
      public void onOpened()
      {
        listener.onAdOpened(FullscreenAdView.this);
      }

      @Override
      public void onLoaded(Advertisement ad)
      {
        // Tracking starts before the listener hears of the load, so it is already running when
        // FullscreenAd marks the ad loaded.
        viewabilityTracker.startTracking(ad, FullscreenAdView.this);
        listener.onAdLoaded(FullscreenAdView.this);
      }

      @Override
      public void onClicked()
      {
        listener.onAdClicked();
      }

      @Override
      public void onClosed()
      {
        listener.onAdClosed(FullscreenAdView.this);
      }

      @Override
      public void onError(AdError error)
      {
        listener.onAdError(FullscreenAdView.this, error);
      }
    });
  }

  public void setAdListener(FullscreenAdListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void destroy()
  {
    viewabilityTracker.stopAll();
    super.destroy();
  }

  @VisibleForTesting
  protected FullscreenAdListener getInterstitialAdViewListener()
  {
    return listener;
  }

  @VisibleForTesting
  protected ViewabilityManager getViewabilityTracker()
  {
    return viewabilityTracker;
  }

  @VisibleForTesting
  protected void setViewabilityTracker(ViewabilityManager viewabilityTracker)
  {
    this.viewabilityTracker = viewabilityTracker;
  }

}
