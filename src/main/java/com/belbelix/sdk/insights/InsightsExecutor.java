/*
 * A singleton that turns each execute call into one task on a single background thread. The
 * trigger action queued earlier through setTrigger is taken when execute is called. The task
 * appends a "time action" line to the preferences string, then tells the listener on the main
 * thread. setTrigger must come before its matching execute; otherwise the poll gets null and the
 * line reads "time null".
 */
package com.belbelix.sdk.insights;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.belbelix.sdk.logger.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's insights collection: one run at a time, on its own thread. The tree names no
 * insight that a run collects, so a run records its time and the action that triggered it in the
 * SDK's preferences ({@link #PREFS}, key {@link #KEY_RUNS}: one line "time action" a run).
 */
public class InsightsExecutor {

    static final String PREFS = "com.belbelix.sdk.insights";

    static final String KEY_RUNS = "runs";

    private static final InsightsExecutor INSTANCE = new InsightsExecutor();

    /**
     * A single thread, so runs never overlap and a run started while another goes on waits for it.
     */
    private final ExecutorService runner = Executors.newSingleThreadExecutor();

    /**
     * The actions of the trigger broadcasts whose runs are not yet queued, in the order that
     * {@link ScheduleAlarmReceiver} set them; each start of the service queues one run, so each run
     * takes the oldest.
     */
    private final Queue<String> triggers = new ConcurrentLinkedQueue<>();

    public interface ExecutionListener {
        void onFinished();
    }

    @NonNull
    public static InsightsExecutor getInstance() {
        return INSTANCE;
    }

    void setTrigger(@NonNull String action) {
        triggers.add(action);
    }

    /**
     * Queues one run; the listener hears onFinished on the main thread once the run has ended.
     */
    public void execute(@NonNull Context context, @NonNull final ExecutionListener listener) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Polled on the calling thread, so triggers pair with runs in the order of the execute
        // calls. An empty queue gives null.
        final String trigger = triggers.poll();
        runner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String run = System.currentTimeMillis() + " " + trigger;
                    // For example, a stored "100 A" plus the run "200 B" gives "100 A\n200 B",
                    // while an empty store gives just "200 B". The string grows by one line with
                    // every run.
                    final String runs = preferences.getString(KEY_RUNS, "");
                    // commit writes synchronously on this worker thread, so the line is saved
                    // before the listener is told.
                    preferences.edit().putString(KEY_RUNS, runs.isEmpty() ? run : runs + "\n" + run).commit();
                    Logger.log("Insights | run " + run);
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished();
                        }
                    });
                }
            }
        });
    }
}
