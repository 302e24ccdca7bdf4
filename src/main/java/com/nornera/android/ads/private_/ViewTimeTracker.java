package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.time.TimeProvider;

/**
 * Accumulates on-screen time for one ad unit across resume and pause calls and fires the listener
 * when the view-time threshold is reached.
 */
public class ViewTimeTracker
{

  @Nullable
  private Advertisement adUnit;
  @Nullable
  private AdRegistrationManager visibilityTracker;
  private ViewabilityConfig config;

  private long startTimeMs;
  private long firstSeenTimeMs;
  private long firstSeenElapsedMs;
  private long lastResumeElapsedMs;
  private long elapsedViewTimeMs;
  private long lastViewDurationMs;
  private boolean started;
  private TimeProvider timeProvider;
  private boolean notified;
  private ViewabilityManager.ViewabilityListener listener;

  ViewTimeTracker(@NonNull Advertisement adUnit, @NonNull ViewabilityConfig config, @NonNull TimeProvider timeProvider, @Nullable ViewabilityManager.ViewabilityListener listener)
  {
    this.adUnit = adUnit;
    startTimeMs = 0;
    firstSeenTimeMs = 0;
    lastResumeElapsedMs = 0;
    elapsedViewTimeMs = 0;
    lastViewDurationMs = 0;
    started = false;
    notified = false;
    this.visibilityTracker = new AdRegistrationManager(adUnit);
    this.config = config;
    this.timeProvider = timeProvider;
    this.listener = listener;
  }

  public Advertisement getAdUnit()
  {
    return adUnit;
  }

  public long getStartTimeMillis()
  {
    return startTimeMs;
  }

  public long getFirstSeenTimeMillis()
  {
    return firstSeenTimeMs;
  }

  /**
   * The time on view, in milliseconds (not counting the time before the first resume, or after the
   * last pause).
   *
   * @return the time on screen in milliseconds.
   */
  public long getElapsedViewTime()
  {
    return elapsedViewTimeMs;
  }

  /**
   * The time from when the ad unit was first seen until its last pause, in milliseconds, including
   * all stops and resumes in between.
   *
   * @return The last recorded ad unit view's duration, or 0 if the timer was not yet paused after
   * being resumed.
   */
  public long getLastViewDuration()
  {
    return lastViewDurationMs;
  }

  int getViewRatioThreshold()
  {
    if (config != null)
    {
      return config.getViewRatioPercentage();
    }
    return 0;
  }

  int getViewTimeThreshold()
  {
    // Video ads use the video time threshold and everything else the ad view time; without a
    // config the defaults are 2000 ms for video and 1000 ms otherwise.
    if (adUnit == null)
    {
      return config == null ? 1000 : config.getAdViewTime();
    } else if (adUnit.isVideo())
    {
      return config == null ? 2000 : config.getVideoTime();
    } else
    {
      return config == null ? 1000 : config.getAdViewTime();
    }
  }

  void start(@NonNull Context context)
  {
    // Starting is one-shot: a second call, or a call after release cleared the registration
    // manager, does nothing.
    if (!started && visibilityTracker != null)
    {
      startTimeMs = timeProvider.currentTimeMillis();
      visibilityTracker.registerAd(context);
      started = true;
      if (listener != null)
      {
        listener.onTimerStarted();
      }
    }
  }

  protected void detach(@Nullable Context context)
  {
    // Releases through the ads module only while this timer still holds its ad unit, so a timer
    // that was already released is not released again.
    if (adUnit != null && context != null)
    {
      AdsDependencyLocator.getAdsModule().trackScreenImpression(adUnit, this);
    }
  }

  /**
   * Returns the time spent on view, in milliseconds.
   *
   * @return time on screen, in milliseconds.
   */
  long getElapsedTime()
  {
    return elapsedViewTimeMs;
  }

  void resume()
  {
    // Elapsed realtime is monotonic, so wall-clock changes cannot distort the accumulated view
    // time.
    long currentMsTime = SystemClock.elapsedRealtime();
    // A nonzero last resume means the timer is already running; the interval since then is added
    // and the mark moves forward. For example, a resume at 1000 followed by another at 1200 adds
    // 200 ms.
    if (lastResumeElapsedMs > 0)
    {
      elapsedViewTimeMs += currentMsTime - lastResumeElapsedMs;
    } else
    {
      // The first resume of a stopped interval only notifies the listener; no time is added.
      if (listener != null)
      {
        listener.onTimerStateChanged(true);
      }
      notified = true;
    }
    // The first sighting is recorded once and never overwritten, so the view duration always
    // counts from the earliest resume or mark.
    if (firstSeenElapsedMs == 0)
    {
      firstSeenTimeMs = timeProvider.currentTimeMillis();
      firstSeenElapsedMs = SystemClock.elapsedRealtime();
    }
    lastResumeElapsedMs = currentMsTime;
  }

  void markFirstSeen()
  {
    if (firstSeenElapsedMs == 0)
    {
      firstSeenTimeMs = timeProvider.currentTimeMillis();
      firstSeenElapsedMs = SystemClock.elapsedRealtime();
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected void pause()
  {
    long currentMsTime = SystemClock.elapsedRealtime();
    if (lastResumeElapsedMs > 0)
    {
      elapsedViewTimeMs += currentMsTime - lastResumeElapsedMs;
      // The duration runs from the first sighting to this pause, including any gaps. For example,
      // first seen at 500 and paused at 4500 gives 4000 ms.
      lastViewDurationMs = currentMsTime - firstSeenElapsedMs;
      if (listener != null)
      {
        listener.onTimerStateChanged(false);
      }
    }
    // Clearing the mark makes the next resume start a new interval instead of counting the paused
    // gap.
    lastResumeElapsedMs = 0;
    // Time gathered before the threshold start is thrown away on each pause, so only unbroken
    // visible time can start the timer.
    if (!started)
    {
      elapsedViewTimeMs = 0;
    }
    // Ensures the listener hears at least one state change even when the timer was paused without
    // ever having run.
    if (!notified)
    {
      if (listener != null)
      {
        listener.onTimerStateChanged(false);
      }
      notified = true;
    }
  }

  public boolean isStarted()
  {
    return started;
  }

  /**
   * Releases the references to clear this timer.
   */
  public void release()
  {
    adUnit = null;
    visibilityTracker = null;
  }
}
