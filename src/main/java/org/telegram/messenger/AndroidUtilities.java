/*
 * Static helpers that run code on the main thread and convert dp to pixels, using the context set
 * in ApplicationLoader.onCreate.
 */
package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AndroidUtilities {

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Runs inline only when already on the main thread with no delay; otherwise it posts to
        // the main looper.
        if (delay == 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
        }
    }

    public static int dp(float value) {
        // Rounds up: density 1.5 times 3 gives 4.5, returned as 5.
        return (int) Math.ceil(ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density * value);
    }

    public static File getCacheDir() {
        return ApplicationLoader.applicationContext.getCacheDir();
    }
}
