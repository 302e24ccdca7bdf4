/*
 * Runs an action once a deadline has passed; refresh can push the deadline back and stop cancels
 * it. A single chain of checks runs on the handler, or on the shared scheduler if there is no
 * handler. Each check reschedules itself after the time left, capped at the check interval, until
 * the deadline passes (fire the action) or has been set to 0 (end quietly).
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class ShutdownTimer
{

  private Runnable action;
  private MessageHandler handler;
  private long deadline;
  private long checkInterval;
  private boolean scheduled;

  private Runnable checkRunnable;

  public ShutdownTimer(MessageHandler handler, Runnable action)
  {
    this.handler = handler;
    this.action = action;

    checkRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        onCheck();
      }
    };
  }

  public synchronized void refresh(long timeout)
  {
    deadline = SystemClock.elapsedRealtime() + timeout;
    // A tenth of the timeout, but at least 10 s: 60000 ms gives 10000, 300000 ms gives 30000.
    checkInterval = Math.max(timeout / 10L, 10 * 1000L);
    // Starts a check chain only if none is pending; later refreshes only move the deadline and the
    // interval.
    if (!scheduled)
    {
      scheduled = true;
      onCheck();
    }
  }

  public synchronized void stop()
  {
    deadline = 0L;
  }

  private synchronized void onCheck()
  {
    // Capped at checkInterval, so with 25 s left and a 10 s interval the next check runs in 10 s.
    long remainingTime = remainingTime();
    // A deadline of 0 means stopped, so the chain ends without firing.
    if (deadline != 0L)
    {
      if (remainingTime > 0L)
      {
        scheduleCheck(remainingTime, TimeUnit.MILLISECONDS);
      }
      else
      {
        // Cleared before firing so each deadline fires the action once.
        deadline = 0L;
        fire();
        scheduled = false;
      }
    }
    else
    {
      scheduled = false;
    }
  }

  private void scheduleCheck(long delay, TimeUnit timeUnit)
  {
    if (handler != null)
    {
      handler.postDelayed(checkRunnable, delay, timeUnit);
    }
    else
    {
      ThreadPool.executeAt(checkRunnable, delay, timeUnit);
    }
  }

  private void fire()
  {
    if (handler != null)
    {
      handler.post(action);
    }
    else
    {
      ThreadPool.execute(action);
    }
  }

  private long remainingTime()
  {
    return Math.min(deadline - SystemClock.elapsedRealtime(), checkInterval);
  }
}
