package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Helper class to start, stop and add runnables to the synchronous thread queue.
 * </p>
 * <p/>
 * <p>
 * Use this class to start a Thread and add jobs to it's queue.
 * </p>
 */
public class MessageHandler
{

    private HandlerThread thread;
    private Handler handler;
    private boolean isRunning;
    private final String threadName;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    /**
     * Handy constructor.
     *
     * @param threadName name for your thread
     */
    public MessageHandler(String threadName)
    {
        this.threadName = threadName;
    }

    /**
     * Another handy constructor.
     *
     * @param threadName       name for your thread
     * @param exceptionHandler pass in an {@link java.lang.Thread.UncaughtExceptionHandler} to
     *                         capture throwables thrown from this thread
     */
    public MessageHandler(String threadName, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this.threadName = threadName;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Start the synchronous thread: loads {@link Handler} and the thread.
     */
    public void start()
    {
        // start() can be called any number of times; only the first call creates and starts the
        // thread.
        if (!isRunning)
        {
            thread = new HandlerThread(threadName);
            thread.start();

            // getLooper() blocks until the new thread has prepared its looper.
            handler = new Handler(thread.getLooper());
            if (exceptionHandler != null)
            {
                // The exception handler is attached after the thread has already started.
                thread.setUncaughtExceptionHandler(exceptionHandler);
            }

            isRunning = true;
        }
    }

    /**
     * @return android {@link Handler}
     */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     * Gets the thread's looper.
     *
     * @return a {@link Looper} for this handler
     */
    public Looper getLooper()
    {
        // Throws NullPointerException if called before start() or after reset().
        return handler.getLooper();
    }

    /**
     * Post a @param runnable to the head of the sync thread queue.  It will be the next job to
     * flush when the thread is free.
     *
     * @param runnable the runnable job to run
     */
    public void postAtFrontOfQueue(Runnable runnable)
    {
        if (isRunning)
        {
            handler.postAtFrontOfQueue(runnable);
        }
    }

    /**
     * Post a @param runnable to the sync thread queue
     *
     * @param runnable the runnable job to run
     */
    public void post(Runnable runnable)
    {
        if (isRunning)
        {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long time, TimeUnit timeUnit)
    {
        if (isRunning)
        {
            // Non-millisecond delays are converted, so 4 minutes becomes 240000 ms.
            if (timeUnit != TimeUnit.MILLISECONDS)
            {
                time = timeUnit.toMillis(time);
            }
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * Stops the thread
     */
    public void stop()
    {
        if (isRunning)
        {
            isRunning = false;
            // quit() drops any messages still pending. start() can build a fresh thread
            // afterwards.
            thread.quit();
        }
    }

    /**
     * Resets the thread: a new, not yet started {@link HandlerThread} is created with the same
     * name and the handler is cleared.
     */
    public void reset()
    {
        // Needs a thread from an earlier start(). A running thread is stopped first, so a later
        // start() builds and starts a fresh one.
        stop();
        thread = new HandlerThread(this.thread.getName());
        handler = null;
    }
}
