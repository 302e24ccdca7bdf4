/*
 * Shares one SQLiteDatabaseWrapper among callers and closes it lazily. openDatabase counts users,
 * opens the connection only for the first one, and restarts a delay timer on every call;
 * closeDatabase only lowers the count. When the timer fires, closeTask closes the connection if
 * the count is zero, so a cursor obtained before closeDatabase stays usable until then. Access
 * runs under the instance lock and is checked against the main thread via Validator. Errors go to
 * a weakly held uncaught-exception handler instead of being thrown.
 */
package com.nornera.android.core.data.local.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LazyCloseSQLiteOpenHelper
{
    private TimeoutTimer timeoutTimer;
    /**
     * The number of openDatabase calls not yet matched by closeDatabase.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabaseWrapper database;
    private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandlerRef;

    private Runnable closeTask = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                synchronized (LazyCloseSQLiteOpenHelper.this)
                {
                    Validator.notMainThread("Database methods should not be called on the main thread");
                    // Skips the close if a caller still holds the database when the timer fires.
                    if (openCount.intValue() == 0 && database != null &&
                            database.isOpen())
                    {
                        database.closeDatabase();
                    }
                }
            } catch (Throwable t) {
                onUnexpectedError(t);
            }
        }
    };

    public LazyCloseSQLiteOpenHelper(Context context, String name,
                                     SQLiteDatabase.CursorFactory factory, int version, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        database = new SQLiteDatabaseWrapper(context, name, factory, version);
        if(uncaughtExceptionHandler != null){
            // Held weakly so the handler can still be collected; once it is gone, errors are
            // dropped.
            exceptionHandlerRef = new WeakReference<Thread.UncaughtExceptionHandler>(uncaughtExceptionHandler);
        }

    }

    public void setDatabaseListener(SQLiteDatabaseListener listener)
    {
        database.setDatabaseListener(listener);
    }

    protected int getDelaySeconds()
    {
        // Seconds of inactivity before closeTask runs; subclasses can override this value.
        return 60;
    }

    @Nullable
    public synchronized SQLiteDatabaseWrapper openDatabase()
    {
        try {
            Validator.notMainThread("Database methods should not be called on the main thread");
            // Only the step from 0 to 1 opens the connection; nested opens reuse it.
            if(openCount.incrementAndGet() == 1)
            {
                database.openDatabase();
            }

            // Each open cancels the pending close and schedules a new one, so the delay counts
            // from the most recent open.
            if (timeoutTimer != null)
            {
                timeoutTimer.stop();
            }
            timeoutTimer = new TimeoutTimer();
            timeoutTimer.start(closeTask, getDelaySeconds(), TimeUnit.SECONDS);
            return database;
        }catch (Throwable t){
            onUnexpectedError(t);
            return null;
        }
    }

    public synchronized void closeDatabase(){
        try {
            Validator.notMainThread("Database methods should not be called on the main thread");
            // Nothing is closed here; closing is left to closeTask or closeNow.
            openCount.decrementAndGet();
        }catch (Throwable t){
            onUnexpectedError(t);
        }
    }

    /**
     * Closes at once instead of waiting, but only when no caller holds the database, and then
     * cancels the pending timer.
     */
    public void closeNow(){
        synchronized (this){
            try{
                Validator.notMainThread("Database methods should not be called on the main thread");
                if(openCount.intValue() == 0 && database != null &&
                        database.isOpen()){
                    database.closeDatabase();

                    synchronized(this){
                        if(timeoutTimer != null){
                            timeoutTimer.stop();
                        }
                    }
                }
            }catch (Throwable t){
                onUnexpectedError(t);
            }
        }
    }

    public final void onUnexpectedError(Throwable error) {
        // Without a registered, still reachable handler, the error is dropped.
        if(exceptionHandlerRef != null){
            Thread.UncaughtExceptionHandler exceptionHandler = exceptionHandlerRef.get();
            if(exceptionHandler != null){
                exceptionHandler.uncaughtException(Thread.currentThread(), error);
            }
        }
    }
}
