/*
 * Runs a task once, after a randomized delay in seconds, on the shared thread pool, and routes any
 * throwable from the task body to onError. Because it is an InvalidatableRunnable, it can still be
 * invalidated while the delay is pending.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SaltedDelayedTask extends InvalidatableRunnable {

    static final String logTag = Logger.makeTag(SaltedDelayedTask.class);

    /**
     * Shared by every task instance.
     */
    private static AtomicBoolean debugEnabled = new AtomicBoolean(false);

    public static void setDebugEnabled(boolean value){
        debugEnabled.set(value);
    }

    protected SaltedDelayedTask(){
        super();
    }

    public void start(final String taskId){
        // Normally the delay is 20 plus 0 to 10 seconds, so 20 to 30 seconds. Debug gives 2 to 4
        // seconds, because nextInt excludes its bound and the code adds one.
        int delayBase = debugEnabled.get() ? 2 : 20;
        int delayRandom = debugEnabled.get() ? 2 : 10;

        long delay = delayBase + new Random().nextInt(delayRandom + 1);
        if(Environment.isCommunicationDebug()){
            Log.i(logTag, "Scheduling task " + taskId + " in " + delay + " seconds");
        }
        // wait a random interval before running the task
        ThreadPool.executeAt(this, delay, TimeUnit.SECONDS);
    }

    protected abstract void runDelayed();

    protected abstract void onError(Throwable error);

    public void invalidatableRun()
    {
        // Catching Throwable keeps failures from reaching the pool thread; onError receives them
        // instead.
        try{
            runDelayed();
        }catch (Throwable t){
            onError(t);
        }
    }
}
