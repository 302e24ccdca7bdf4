/*
 * Static helper that runs on a view's own property animator.
 */
package org.telegram.zapzap.zapgrupos.utils;

import android.view.View;

/**
 * Small view animations of the groups directory.
 */
public class ViewAnimation {

    /** Fades the view out and back in, e.g. while its content is replaced. */
    public static void fadeOutIn(final View view) {
        // Cancels any running fade first; a cancelled fade-out never runs its end action, so
        // repeated calls queue no extra fade-ins.
        view.animate().cancel();
        // 200 ms to transparent, then 300 ms back, 500 ms in all.
        view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(1f).setDuration(300);
            }
        });
    }
}
