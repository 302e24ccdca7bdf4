/*
 * One-shot timer that schedules itself on the shared scheduler and runs the action when the delay
 * ends. pause cancels the scheduled run and keeps the time left, and resume starts again with that
 * remainder. All state is guarded by this object's lock, but the action runs outside it.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * A simple runnable to be started on a certain timeout event, with pause/resume capabilities.
 */
public class TimeoutTimer
    implements Runnable
{

  private Runnable action;
  private FutureTask<?> future;
  private boolean running;
  private boolean fired;
  private long delayMillis, startTime;

  public synchronized boolean start(@NonNull Runnable action,
                                    long delay,
                                    @NonNull TimeUnit unit)
  {
    boolean started = false;

    // Refuses while running or for a delay of 0 or less, so resuming with nothing left, or before
    // any start, returns false.
    if (!running && delay > 0)
    {
      this.action = action;
      running = true;
      fired = false;
      startTime = SystemClock.elapsedRealtime();
      this.delayMillis = unit == TimeUnit.MILLISECONDS ? delay : unit.toMillis(delay);
      future = (FutureTask<?>) ThreadPool.executeAt(this, delayMillis, TimeUnit.MILLISECONDS);
      started = true;
    }

    return started;
  }

  public synchronized boolean pause()
  {
    boolean paused = false;

    if (running)
    {
      running = false;
      // cancel(false) does not interrupt a run in progress; run checks running, so a run that was
      // cancelled too late does nothing.
      future.cancel(false);
      long deltaTime = SystemClock.elapsedRealtime() - startTime;
      // Keeps the time left, floored at 0: a 5000 ms delay paused after 2000 ms leaves 3000 ms.
      delayMillis = Math.max(0L, delayMillis - deltaTime);
      paused = true;
    }

    return paused;
  }

  public synchronized boolean resume()
  {
    return start(action, delayMillis, TimeUnit.MILLISECONDS);
  }

  public synchronized boolean reset()
  {
    boolean reset = false;

    if (!running)
    {
      delayMillis = 0L;
      fired = false;
      startTime = 0L;
      reset = true;
    }

    return reset;
  }

  public synchronized boolean stop()
  {
    boolean stoped = false;

    if (running)
    {
      if (future != null)
      {
        future.cancel(false);
      }
      running = false;
      delayMillis = 0L;
      stoped = true;
    }

    return stoped;
  }

  @Override
  public void run()
  {
    // The flags change under the lock so a racing pause or stop sees either a fired or a running
    // timer; the action runs after the lock is released.
    synchronized (this)
    {
      if (!running)
      {
        return;
      }
      running = false;
      fired = true;
    }
    if (action != null)
    {
      action.run();
    }
  }

  public synchronized boolean isNotFiredAndStop()
  {
    // Leaves a fired timer alone; otherwise stops it (no effect if not running) and returns true.
    boolean notFiredAndStoped = !fired;
    if (notFiredAndStoped)
    {
      stop();
    }
    return notFiredAndStoped;
  }

  public synchronized boolean isRunning()
  {
    return running;
  }

  public synchronized boolean isFired()
  {
    return fired;
  }
}
