/*
 * Runs SDK work on one shared cached thread pool. A BackgroundTask is remembered under its tag so
 * that cancel can stop every task with that tag at once; plain Runnables are not tracked.
 */
package ly.persona.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background threads; tasks with a tag can be cancelled by it.
 */
public final class TaskRunner {

    /**
     * A cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Guarded by locking on itself; futures stay listed until cancel removes their tag.
     */
    private static final Map<String, List<Future<?>>> TAGGED = new HashMap<>();

    /** Work under a tag; run() does doWork(). */
    public abstract static class BackgroundTask implements Runnable {
        final String tag;

        public BackgroundTask(String tag, int delayMs, String serial) {
            this.tag = tag;
        }

        public void doWork() {
        }

        @Override
        public void run() {
            doWork();
        }
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void execute(BackgroundTask task) {
        Future<?> future = EXECUTOR.submit(task);
        synchronized (TAGGED) {
            List<Future<?>> list = TAGGED.get(task.tag);
            if (list == null) {
                TAGGED.put(task.tag, list = new ArrayList<>());
            }
            list.add(future);
        }
    }

    public static void cancel(String tag, boolean interrupt) {
        List<Future<?>> list;
        synchronized (TAGGED) {
            // The list is taken out under the lock and cancelled outside it; with interrupt true a
            // running task is also interrupted, with false only tasks not yet started are stopped.
            list = TAGGED.remove(tag);
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).cancel(interrupt);
        }
    }
}
