/*
 * Posts each task to a Handler on the main looper, so tasks run on the main thread in the order
 * they were posted.
 */
package zen;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an ads manager's tasks on the main thread, in order.
 */
public class Scheduler {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static Scheduler create() {
        return new Scheduler();
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
