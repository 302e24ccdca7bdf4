package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.time.TimeProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provides a way of calculating viewability of given ad units.
 */

public class ViewabilityManager
{
  private static final String logTag = Logger.makeTag(ViewabilityManager.class);
  @VisibleForTesting
  HashMap<Advertisement, ViewTimeTracker> timersByAdUnit;
  @VisibleForTesting
  WeakHashMap<View, ViewTimeTracker> timersByView;
  @VisibleForTesting
  WeakHashMap<View, ViewTimeTracker> pendingViews;
  @NonNull
  private final ViewabilityChecker viewabilityChecker;
  private ErrorNotifier errorNotifier;
  private ConfigHandler configProvider;
  private TimeProvider timeProvider;
  @NonNull
  @VisibleForTesting
  WeakReference<View> rootView;
  @NonNull
  private final ViewabilityPoller pollRunnable;
  @NonNull
  private final Handler handler;
  private boolean pollScheduled;
  @VisibleForTesting
  ViewTreeObserver.OnPreDrawListener preDrawListener;
  @VisibleForTesting
  ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

  /**
   * Simple instantiator to create a ViewabilityManager with a default {@link ViewabilityChecker}
   */
  public ViewabilityManager()
  {
    this(new ViewabilityChecker());
  }

  /**
   * Constructor allowing to set a custom {@link ViewabilityChecker}
   *
   * @param viewabilityChecker The viewability checker to use when determining the visibility of a
   *                           given ad.
   */
  public ViewabilityManager(@NonNull ViewabilityChecker viewabilityChecker)
  {
    this.viewabilityChecker = viewabilityChecker;
    errorNotifier = AdsDependencyLocator.getErrorNotifier2();
    configProvider = AdsDependencyLocator.getConfigHandler();
    timeProvider = AdsDependencyLocator.getTimeProvider2();
    timersByAdUnit = new HashMap<>();
    timersByView = new WeakHashMap<>();
    pendingViews = new WeakHashMap<>();
    rootView = new WeakReference<>(null);
    pollRunnable = new ViewabilityPoller();
    handler = new Handler(Looper.getMainLooper());
    pollScheduled = false;
    preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
      @Override
      public boolean onPreDraw()
      {
        try
        {
          schedulePoll();
        } catch (Throwable t)
        {
          errorNotifier.notifyError(logTag, t, AdsModules.ADS_SDK);
          // Returning false cancels the current draw pass after a failure.
          return false;
        }
        return true;
      }
    };
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener()
      {
        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
          // Losing window focus pauses every timer; regaining focus resumes nothing directly and
          // leaves that to the next poll.
          if (!hasFocus)
          {
            try
            {
              for (ViewTimeTracker timer : timersByAdUnit.values())
              {
                timer.pause();
              }
            } catch (Throwable t)
            {
              errorNotifier.notifyError(logTag, t, AdsModules.ADS_SDK);
            }
          }
        }
      };
    }
  }

  /**
   * Registers an ad unit to track its viewability on screen.
   *
   * @param adUnit to track viewability on.
   * @param view   to be registered to check position changes of the ad unit.
   */
  public void startTracking(@NonNull Advertisement adUnit, @NonNull View view)
  {
    startTrackingWithListener(adUnit, view, null);
  }

  /**
   * Registers an ad unit to track its viewability on screen using a custom {@link
   * ViewabilityListener}.
   *
   * @param adUnit   to track viewability on.
   * @param view     to be registered to check position changes of the ad unit.
   * @param listener to receive callbacks related to timer status
   */
  public void startTrackingWithListener(@NonNull Advertisement adUnit, @NonNull final View view, ViewabilityListener listener)
  {
    // Registering the same view for the same ad unit again is ignored; a different ad unit on that
    // view replaces the earlier one.
    if (timersByView.containsKey(view) && timersByView.get(view).getAdUnit().equals(adUnit))
    {
      return;
    }
    ViewTimeTracker timer = timersByAdUnit.get(adUnit);
    if (timer == null)
    {
      timer = new ViewTimeTracker(adUnit, configProvider.getConfigModel(), timeProvider,
              listener);
      timersByAdUnit.put(adUnit, timer);
    }
    if (ViewUtils.isAttachedToWindow(view))
    {
      attachTimer(view, timer);
    } else
    {
      pendingViews.put(view, timer);
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
      {
        @Override
        public void onViewAttachedToWindow(View v)
        {
          try
          {
            // The listener removes itself so that it attaches the timer only on the first attach.
            v.removeOnAttachStateChangeListener(this);
            ViewTimeTracker timer = pendingViews.remove(v);
            if (timer != null)
            {
              attachTimer(v, timer);
            }
          } catch (Throwable t)
          {
            errorNotifier.notifyError(logTag, t, AdsModules.ADS_SDK);
          }
        }

        @Override
        public void onViewDetachedFromWindow(View v)
        {
          // Do nothing
        }
      });
    }
  }

  private void attachTimer(@NonNull View view, @NonNull ViewTimeTracker timer)
  {
    View root = view.getRootView();
    // Listeners are registered once per root; a view under a new root moves the reference, but the
    // old root keeps its listeners.
    if (!root.equals(rootView.get()))
    {
      rootView = new WeakReference<>(root);
      // When the tree observer is dead the timer is started right away, because no draw events
      // will arrive to poll it.
      if (!registerListeners(root, preDrawListener, windowFocusListener))
      {
        timer.start(view.getContext());
      }
    }
    // A timer is bound to at most one view, so an earlier view for the same ad unit is unbound.
    if (timersByView.containsValue(timer))
    {
      timersByView.values().remove(timer);
    }
    timersByView.put(view, timer);
    schedulePoll();
  }

  /**
   * Stops tracking an ad unit, ending and releasing its timer.
   *
   * @param adUnit to stop tracking.
   */
  public void stopTracking(@NonNull Advertisement adUnit)
  {
    ViewTimeTracker timer = timersByAdUnit.get(adUnit);
    if (timer != null)
    {
      releaseTimer(getRootContext(), timer);
    }
  }

  private void releaseTimer(@Nullable Context context, @NonNull ViewTimeTracker timer)
  {
    // Pausing before detaching lets the final interval and the listener callback happen while the
    // ad unit is still set.
    timer.pause();
    timer.detach(context);
    if (timersByView.containsValue(timer))
    {
      timersByView.values().remove(timer);
    }
    if (pendingViews.containsValue(timer))
    {
      pendingViews.values().remove(timer);
    }
    // The ad unit must be read here, before release sets it to null.
    timersByAdUnit.remove(timer.getAdUnit());
    timer.release();
  }

  /**
   * Returns the status of the timer associated with the {@link Advertisement}.
   *
   * @param adUnit associated with the timer,
   * @return true if timer was started, false otherwise.
   */
  public boolean isTimerStarted(Advertisement adUnit)
  {
    ViewTimeTracker timer = timersByAdUnit.get(adUnit);
    return timer != null ? timer.isStarted() : false;
  }

  /**
   * Stops all ongoing timers, releases all resources allocated for viewability tracking, and
   * stops listening to layout changes.
   */
  public void stopAll()
  {
    unregisterListeners(rootView.get(), preDrawListener, windowFocusListener);
    // After stopAll these listeners are null, so later attaches register no pre-draw or focus
    // listener and start their timers at once.
    preDrawListener = null;
    windowFocusListener = null;
    Context context = getRootContext();
    // Iterates over a copy because releaseTimer removes entries from timersByAdUnit.
    for (ViewTimeTracker timer : new ArrayList<>(timersByAdUnit.values()))
    {
      releaseTimer(context, timer);
    }
    timersByAdUnit.clear();
    timersByView.clear();
    pendingViews.clear();
  }

  @Nullable
  private Context getRootContext()
  {
    View root = rootView.get();
    return root != null ? root.getContext() : null;
  }

  private void schedulePoll()
  {
    // At most one poll is pending at a time; frequent pre-draw calls collapse into a single check
    // 200 ms later.
    if (!pollScheduled && !timersByView.isEmpty())
    {
      pollScheduled = true;
      handler.postDelayed(pollRunnable, 200L);
    }
  }

  private static boolean registerListeners(@Nullable View root, @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener, @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener)
  {
    if (root != null)
    {
      ViewTreeObserver treeObserver = root.getViewTreeObserver();
      if (treeObserver.isAlive())
      {
        if (preDrawListener != null)
        {
          treeObserver.addOnPreDrawListener(preDrawListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
          if (windowFocusListener != null)
          {
            treeObserver.addOnWindowFocusChangeListener(windowFocusListener);
          }
        }
        return true;
      }
    }
    return false;
  }

  private static boolean unregisterListeners(@Nullable View root, @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener, @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener)
  {
    if (root != null && preDrawListener != null)
    {
      ViewTreeObserver treeObserver = root.getViewTreeObserver();
      if (treeObserver.isAlive())
      {
        treeObserver.removeOnPreDrawListener(preDrawListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
          treeObserver.removeOnWindowFocusChangeListener(windowFocusListener);
        }
        return true;
      }
    }
    return false;
  }

  class ViewabilityPoller implements Runnable
  {
    @Override
    public void run()
    {
      try
      {
        boolean scheduleNext = false;
        // The flag is cleared before checking so that checkViewability results can schedule the
        // next poll.
        pollScheduled = false;
        for (Map.Entry<View, ViewTimeTracker> entry : timersByView.entrySet())
        {
          // Every entry is checked even after one needs another poll, because each check also
          // resumes or pauses its timer.
          scheduleNext = checkViewability(entry.getKey(), entry.getValue()) || scheduleNext;
        }
        if (scheduleNext)
        {
          schedulePoll();
        }
      } catch (Throwable t)
      {
        errorNotifier.notifyError(logTag, t, AdsModules.ADS_SDK);
      }
    }

    /**
     * Checks viewability state of the view/timer pair, resuming or pausing the timer accordingly.
     *
     * @param view  to check.
     * @param timer corresponding to the {@param view}.
     * @return true if view/timer pair should be checked for viewability again.
     */
    private boolean checkViewability(@Nullable View view, @Nullable ViewTimeTracker timer)
    {
      if (view == null || timer == null)
      {
        return false;
      }
      boolean scheduleNext = false;
      int state = viewabilityChecker.getViewabilityState(view, timer.getViewRatioThreshold());
      // state 3 counts view time, state 2 only marks the first sighting, anything else pauses
      if (state == 3)
      {
        timer.resume();
        if (timer.isStarted())
        {
          // Do nothing ad already responded for viewability
        } else
        {
          // The timer starts once accumulated visible time reaches the threshold; until then
          // polling keeps going.
          if (viewabilityChecker.isTimeReached(timer.getElapsedTime(), timer.getViewTimeThreshold()))
          {
            timer.start(view.getContext());
          } else
          {
            scheduleNext = true;
          }
        }
      } else if (state == 2)
      {
        timer.markFirstSeen();
      } else
      {
        timer.pause();
      }
      return scheduleNext;
    }
  }

  /**
   * Alerts the status of the timer associated with the {@link Advertisement}.
   */
  public interface ViewabilityListener
  {
    /**
     * Called when viewability requirements were met, and timer started successfully.
     */
    void onTimerStarted();

    /**
     * Called when visibility state of the ad changes.
     *
     * @param visible true if timer is currently active (running), false if timer is currently
     *                inactive.
     */
    void onTimerStateChanged(boolean visible);
  }
}
