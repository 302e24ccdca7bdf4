/*
 * Shares one writable database among callers by counting opens and closes, and closes the
 * connection only after a quiet delay. openDatabase increments the count, opening the database
 * when the count goes from zero to one, and restarts a timer that runs closeTask after
 * getDelaySeconds(). closeDatabase only decrements the count. closeTask and closeNow close the
 * database only when the count is zero, so each openDatabase must be paired with one
 * closeDatabase. Errors are not thrown to callers but passed to the optional uncaught-exception
 * handler.
 */
package com.nornera.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A wrapper for Android's {@link SQLiteOpenHelper} that keeps the database instance open after its last usage and
 * only closes it after a delay, if it is not in use anymore.
 */
public abstract class LazyCloseSQLiteOpenHelper extends SQLiteOpenHelper
{
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; zero means the database may
     * be closed.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private TimeoutTimer closeTimer;
    /**
     * Runs on the timer after the delay; locking on the helper keeps it from closing the database
     * while openDatabase or closeDatabase is changing the count.
     */
    private Runnable closeTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                synchronized (LazyCloseSQLiteOpenHelper.this)
                {
                    Validator.notMainThread("Database methods should not be called on the main thread");
                    if (openCount.intValue() == 0 && database != null && database.isOpen())
                    {
                        database.close();
                    }
                }
            }
            catch (Throwable e)
            {
                onUnexpectedError(e);
            }
        }
    };
    /**
     * Held weakly so this helper does not keep the handler alive; stays null when none was given,
     * and then errors are dropped.
     */
    private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandler;

    protected LazyCloseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                                        Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(context, name, factory, version);
        if (exceptionHandler != null)
        {
            this.exceptionHandler = new WeakReference<>(exceptionHandler);
        }
    }

    /**
     * Seconds of idle time before the scheduled close; subclasses may override it.
     */
    protected int getDelaySeconds()
    {
        return 60;
    }

    /**
     * Retrieves a writable database instance, ready to be used.
     *
     * @return A {@link SQLiteDatabase} instance ready to be used.
     */
    @Nullable
    synchronized public SQLiteDatabase openDatabase()
    {
        try
        {
            Validator.notMainThread("Database methods should not be called on the main thread");
            // Only the first opener, taking the count from zero to one, opens the database; later
            // callers reuse the stored instance.
            if (openCount.incrementAndGet() == 1)
            {
                // Opening new database
                try
                {
                    database = this.getWritableDatabase();
                }
                catch (Throwable e)
                {
                    // Undo the increment so a failed open does not leave the count above zero,
                    // which would block every later close.
                    openCount.decrementAndGet();
                    throw e;
                }
            }
            // Each open cancels the pending close and schedules a fresh one, so the delay counts
            // from the most recent open, not from the last close.
            if (closeTimer != null)
            {
                closeTimer.stop();
            }
            closeTimer = new TimeoutTimer();
            closeTimer.start(closeTask, getDelaySeconds(), TimeUnit.SECONDS);
            return database;
        }
        catch (Throwable e)
        {
            // Any error, including a call from the main thread, becomes a null return instead of
            // an exception.
            onUnexpectedError(e);
            return null;
        }
    }

    /**
     * Let this instance of SQLite Open Helper know that the database instance is no longer in use.
     */
    synchronized public void closeDatabase()
    {
        try
        {
            Validator.notMainThread("Database methods should not be called on the main thread");
            // Only the count changes here; the real close waits for the scheduled task or for
            // closeNow.
            openCount.decrementAndGet();
        }
        catch (Throwable e)
        {
            onUnexpectedError(e);
        }
    }

    /**
     * Closes at once when no caller holds the database and stops the pending timer; while the
     * count is above zero nothing happens.
     */
    public void closeNow()
    {
        synchronized (this)
        {
            try
            {
                Validator.notMainThread("Database methods should not be called on the main thread");
                if (openCount.intValue() == 0 && database != null && database.isOpen())
                {
                    database.close();
                    synchronized (this)
                    {
                        if (closeTimer != null)
                        {
                            closeTimer.stop();
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                onUnexpectedError(e);
            }
        }
    }

    /**
     * Hands the error to the handler given at construction if it is still reachable; otherwise the
     * error is ignored.
     */
    protected final void onUnexpectedError(Throwable throwable)
    {
        if (exceptionHandler == null)
        {
            return;
        }

        Thread.UncaughtExceptionHandler implementation = exceptionHandler.get();

        if (implementation != null)
        {
            implementation.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
