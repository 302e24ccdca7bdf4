package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * <p>
 * An asynchronous operation that runs on a separated thread.
 * </p>
 */
public abstract class Operation
{

    private Handler handler;

    private boolean started;
    private boolean stopped;

    protected Operation()
    {
        // Bound to the main looper, so the Operation can be created on any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * <p>
     * Starts the operation using the thread pool.
     * </p>
     */
    public final void start()
    {
        // The flag is set before submission, so isStarted() is true even before onStart runs.
        started = true;
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                onStart();
            }
        });
    }

    /**
     * <p>
     * Ends the operation and calls the {@link #onStop()} method, which can be overwritten.
     * </p>
     */
    public final void stop()
    {
        // onStop runs synchronously on the caller's thread and can overlap with an onStart that is
        // still running.
        stopped = true;
        onStop();
    }

    /**
     * Returns is the operation is already started.
     *
     * @return  is started
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Returns is the operation has already stopped.
     *
     * @return  is stopped
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * <p>
     * Returns the handler responsible for posting {@link Runnable} objects on the UI thread.
     * </p>
     *
     * @return the handler
     */
    protected Handler getHandler()
    {
        return handler;
    }

    /**
     * <p>
     * Adds the runnable to the main thread.
     * </p>
     *
     * @param runnable
     *         the runnable to be added.
     */
    protected void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    /**
     * <p>
     * Method called on the thread pool when the operation is started.
     * </p>
     */
    public abstract void onStart();

    /**
     * <p>
     * Method called when the operation is stopped.
     * </p>
     */
    protected void onStop() {}

}
