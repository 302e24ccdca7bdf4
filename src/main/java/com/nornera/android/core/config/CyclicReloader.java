/*
 * A Reloader that fires on a fixed-rate task from ThreadPool. The last reload time, stored in
 * shared preferences under the reloader's name, sets the first delay. Each run stores the current
 * time before calling reload. finish cancels the task, and start always finishes the old task
 * first.
 */
package com.nornera.android.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.communication.SharedPreferencesMapping;
import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.ScheduledFuture;

/**
 * Reloads every interval. The time of the last reload is kept under the reloader's name in the
 * app's preferences, so after a restart the next reload comes when the interval since the last one
 * has passed (at once if it already has); the first start waits one interval.
 */
public class CyclicReloader extends Reloader
{
    private final Context context;

    private final long intervalMillis;

    private final String name;

    private ScheduledFuture<?> task;

    public CyclicReloader(Context context, long intervalMillis, String name, ReloaderListener listener)
    {
        super(listener);
        // Keeps the application context when there is one, so the reloader does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The interval is at least 1 ms, so a zero or negative interval becomes 1.
        this.intervalMillis = Math.max(1L, intervalMillis);
        this.name = name;
    }

    @Override
    public synchronized void start()
    {
        // Cancelling first means that calling start twice still leaves one task.
        finish();
        long last = preferences().getLong(name, 0L);
        if (last == 0L)
        {
            // the first start counts as a reload, so the first call comes one interval later
            last = System.currentTimeMillis();
            preferences().edit().putLong(name, last).apply();
        }
        // For a 12 h interval with the last reload 10 h ago, the delay is 2 h. If the last reload
        // was 15 h ago the delay is 0, so it runs at once. A stored time in the future is capped
        // at one interval.
        long delay = Math.max(0L, Math.min(intervalMillis, last + intervalMillis - System.currentTimeMillis()));
        task = ThreadPool.executeAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                // The time is stored before reload, so a reload that fails still counts, and the
                // schedule keeps going.
                preferences().edit().putLong(name, System.currentTimeMillis()).apply();
                reload();
            }
        }, delay, intervalMillis);
    }

    @Override
    public synchronized void finish()
    {
        if (task != null)
        {
            // cancel(false) lets a reload already running finish, and stops only the later runs.
            task.cancel(false);
            task = null;
        }
    }

    private SharedPreferences preferences()
    {
        return context.getSharedPreferences(SharedPreferencesMapping.CyclicReloader.KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }
}
