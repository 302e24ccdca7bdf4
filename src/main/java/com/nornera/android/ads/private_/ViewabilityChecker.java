/*
 * Decides an ad view's viewability state and whether its accumulated view time has met the
 * threshold. A view that is not an AdContentView counts as playing, so only its visible area
 * decides its state.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import in.ubee.api.ads.core.AdContentView;

class ViewabilityChecker
{

  int getViewabilityState(@Nullable View adView, int viewRatioThreshold)
  {
    if (isAdViewPlaying(adView))
    {
      return ViewUtils.getVisibleAreaPercentage(adView, viewRatioThreshold);
    }
    // an ad that is not playing gets the state that pauses its timer
    return 1;
  }

  boolean isTimeReached(long elapsedTime, int viewTimeThreshold)
  {
    // The comparison is inclusive: 1000 ms elapsed against a 1000 ms threshold counts as reached.
    return elapsedTime >= viewTimeThreshold;
  }

  @VisibleForTesting
  protected boolean isAdViewPlaying(View adView)
  {
    if (adView instanceof AdContentView)
    {
      return ((AdContentView) adView).isAdPlaying();
    }
    return true;
  }
}
