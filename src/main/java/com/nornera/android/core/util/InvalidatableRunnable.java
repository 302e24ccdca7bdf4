package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A task that can be cancelled before it starts; invalidateOrWaitIfRunning either prevents the
 * body from running or blocks until it completes.
 */
public abstract class InvalidatableRunnable
        implements Runnable
{

    // Execution metadata
    private boolean running;
    private boolean invalidated;
    private boolean finished;
    private long timestamp = SystemClock.elapsedRealtime();

    private ReentrantLock lock = new ReentrantLock();

    protected InvalidatableRunnable()
    {
    }

    /**
     * Executes the task if not invalidated.
     */
    public void run()
    {
        try
        {
            // Only a task that has not been invalidated is marked running. An invalidate() that
            // arrives after this point no longer stops the body.
            synchronized (this)
            {
                if (!invalidated)
                {
                    running = true;
                }
            }
            // The body runs while this lock is held, so invalidateOrWaitIfRunning blocks on it
            // until the body has returned.
            lock.lock();
            if (running)
            {
                invalidatableRun();
            }
            // Reached even when the body was skipped, so an invalidated task also ends up with
            // finished set to true.
            synchronized (this)
            {
                running = false;
                finished = true;
            }
        } finally
        {
            // If invalidatableRun throws, the flags stay unchanged and the lock is still released
            // here.
            if (lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
        }
    }

    public abstract void invalidatableRun();

    /**
     * Samples the timestamp for this task.
     *
     * @param timestamp
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Retrieves the timestamp for this task.
     *
     * @return timestamp
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Invalidates the task, so if the run() gets called after this point it won't ever start.
     */
    public synchronized void invalidate()
    {
        this.invalidated = true;
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Atomic instruction which will:
     * <ul>
     * <li>if {@link #run()} is running, it waits until the runnable is finished.</li>
     * <li>if {@link #run()} is yet to be called, it assures it will never be called.</li>
     * </ul>
     */
    public void invalidateOrWaitIfRunning()
    {
        try
        {
            // Taking the lock first means a body that is running has finished before the flags are
            // checked.
            lock.lock();
            synchronized (this)
            {
                if (!running && !finished)
                {
                    // If it neither running nor already finished, let's assure no further task execution.
                    invalidated = true;
                }
            }
        } finally
        {
            if (lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
        }
    }

}
