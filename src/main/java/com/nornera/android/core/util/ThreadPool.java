/*
 * Static holder for shared executors built when the class loads: an unbounded main pool, a bounded
 * image-loader pool, a single-thread scheduler and a Handler on the main looper. Methods route
 * Runnables and Callables to one of them, run them on the caller's thread, or post them to the
 * main thread depending on which thread calls. waitForThreadsToFinish shuts down the pools and the
 * scheduler and then builds new ones, so the static fields can change between calls.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool
{

  private static ThreadPoolExecutor mainPool, imageLoaderPool;
  private static ScheduledExecutorService scheduledExecutor;
  private static Handler mainHandler;

  private static String threadNamePrefix = "NorneRa";

  static
  {
    initialize();
  }

  private ThreadPool()
  {

  }

  /**
   * limited sends the task to the image-loader pool, whose size and queue are bounded; otherwise
   * it goes to the main pool.
   */
  public static void execute(Runnable command, boolean limited)
  {
    if (limited)
    {
      imageLoaderPool.execute(command);
    }
    else
    {
      mainPool.execute(command);
    }
  }

  public static void execute(Runnable command)
  {
    // submit keeps any exception inside the returned Future, which is discarded here.
    mainPool.submit(command);
  }

  /**
   * Wraps the command so that any Throwable reaches the given handler instead of staying in the
   * discarded Future.
   */
  public static void execute(final Runnable command, final Thread.UncaughtExceptionHandler error)
  {
    Runnable safeRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          command.run();
        }
        catch (Throwable e) //NOSONAR
        {
          error.uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    mainPool.submit(safeRunnable);
  }

  public static <T> Future<T> submit(Callable<T> command)
  {
    return submit(command, false);
  }

  public static <T> Future<T> submit(Callable<T> command, boolean limited)
  {
    return limited ? imageLoaderPool.submit(command) : mainPool.submit(command);
  }

  /**
   * On the main thread the runnable goes to the main pool; on any other thread it runs at once on
   * the caller.
   */
  public static void executeInBackground(Runnable runnable)
  {
    if (Validator.isMainThread())
    {
      execute(runnable);
    }
    else
    {
      runnable.run();
    }
  }

  /**
   * Off the main thread the runnable is posted to the main handler; on the main thread it runs at
   * once.
   */
  public static void executeInMain(Runnable runnable)
  {
    if (!Validator.isMainThread())
    {
      executeInMainAt(runnable, 0L, TimeUnit.MILLISECONDS);
    }
    else
    {
      runnable.run();
    }
  }

  /**
   * Always posts, even from the main thread, so the runnable runs after the current message.
   */
  public static void postOnMain(Runnable runnable)
  {
    executeInMainAt(runnable, 0L, TimeUnit.MILLISECONDS);
  }

  public static void executeInMainAt(Runnable runnable, long delay, TimeUnit unit)
  {
    // Converts to milliseconds; a delay of 0 or less posts without delay.
    long delayInMillis = unit == TimeUnit.MILLISECONDS ? delay : unit.toMillis(delay);
    if (delayInMillis > 0)
    {
      mainHandler.postDelayed(runnable, delayInMillis);
    }
    else
    {
      mainHandler.post(runnable);
    }
  }

  public static ScheduledFuture<?> executeAt(Runnable command, long delay, TimeUnit unit)
  {
    return scheduledExecutor.schedule(command, delay, unit);
  }

  public static ScheduledFuture<?> executeAt(Runnable command, long delayInMillis)
  {
    return scheduledExecutor.schedule(command, delayInMillis, TimeUnit.MILLISECONDS);
  }

  public static ScheduledFuture<?> executeAtFixedRate(Runnable command,
                                                      long initialDelayInMillis,
                                                      long delayInMillis)
  {
    return scheduledExecutor.scheduleAtFixedRate(command, initialDelayInMillis, delayInMillis, TimeUnit.MILLISECONDS);
  }

  private static void createExecutors()
  {
    // No core threads, no thread limit and a SynchronousQueue: each task goes to an idle thread or
    // a new one, and idle threads end after 60 s.
    mainPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                                      new SynchronousQueue<Runnable>(),
                                      new NamedThreadFactory(threadNamePrefix + "_MainPool"));

    // Two core threads; when the queue refuses a task the pool grows to six threads, and after
    // that the rejection handler puts the task into the queue.
    imageLoaderPool = new ThreadPoolExecutor(2, 6, 60L, TimeUnit.SECONDS,
                                             new ThreadPool.SingleItemQueue<Runnable>(),
                                             new NamedThreadFactory(threadNamePrefix + "_ImageLoader"),
                                             new ThreadPool.BlockingRejectionHandler());

    // Single thread, so scheduled tasks run one after another.
    scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

  }

  private static void initialize()
  {
    createExecutors();
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * shutdownNow interrupts running tasks and drops queued ones; each wait lasts at most 1 s and
   * then new executors are built, while mainHandler is kept.
   */
  public static void waitForThreadsToFinish() throws InterruptedException
  {
    // stop and wait
    mainPool.shutdownNow();
    mainPool.awaitTermination(1000L, TimeUnit.MILLISECONDS);

    imageLoaderPool.shutdownNow();
    imageLoaderPool.awaitTermination(1000L, TimeUnit.MILLISECONDS);

    scheduledExecutor.shutdownNow();
    scheduledExecutor.awaitTermination(1000L, TimeUnit.MILLISECONDS);

    // start again
    createExecutors();
  }

  /**
   * Builds a new executor on each call, owned by the caller; with an unbounded queue, tasks wait
   * behind the core thread instead of adding threads.
   */
  public static ThreadPoolExecutor cacheExecutor()
  {
    return new ThreadPoolExecutor(1, 5, 60L, TimeUnit.SECONDS,
                                  new LinkedBlockingQueue<Runnable>(),
                                  new NamedThreadFactory(threadNamePrefix + "_Cache"));
  }

  private static class SingleItemQueue<T> extends LinkedBlockingQueue<T>
  {
    @Override
    public boolean offer(@NonNull T t)
    {
      // Accepts when the queue holds 0 or 1 tasks, so it holds at most two: at size 2 the offer is
      // refused.
      return size() <= 1 && super.offer(t);
    }
  }

  private static class BlockingRejectionHandler
      implements RejectedExecutionHandler
  {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
    {
      try
      {
        // put is not overridden, so it adds to the unbounded queue past the offer limit.
        executor.getQueue().put(r);
      }
      catch (InterruptedException e)
      {
        // On interrupt the task is dropped and the thread's interrupt flag is set again.
        Thread.currentThread().interrupt();
      }
    }
  }

}
