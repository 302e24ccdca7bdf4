/*
 * Compares the on-screen area of an ad view with its full size and sorts the result into one of
 * three visibility levels. It also wraps the view's attached-to-window check.
 */
package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.view.View;

/**
 * How much of an ad view the user can see.
 */
final class ViewUtils
{
    /** The view is hidden or off screen. */
    static final int NOT_VISIBLE = 1;

    /** Part of it shows, less than the threshold. */
    static final int PARTLY_VISIBLE = 2;

    /** At least the threshold (percent of its area) shows. */
    static final int VISIBLE = 3;

    private ViewUtils()
    {
    }

    static int getVisibleAreaPercentage(View view, int viewRatioThreshold)
    {
        Rect visible = new Rect();
        // A null, hidden, fully off-screen or zero-sized view is NOT_VISIBLE. The zero-size checks
        // also keep the division below from dividing by zero.
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(visible) || view.getWidth() == 0 || view.getHeight() == 0)
        {
            return NOT_VISIBLE;
        }
        // Long math keeps large areas from overflowing int, and integer division truncates. For
        // example, a 1080x400 view showing 1080x200 gives 100*216000/432000 = 50: VISIBLE for a
        // threshold of 50, PARTLY_VISIBLE for 51.
        long percent = 100L * visible.width() * visible.height() / ((long) view.getWidth() * view.getHeight());
        return percent >= viewRatioThreshold ? VISIBLE : PARTLY_VISIBLE;
    }

    static boolean isAttachedToWindow(View view)
    {
        return view.isAttachedToWindow();
    }
}
