/*
 * Remembers when the attached view was last pressed and reports whether that was under two seconds
 * ago, measured on the elapsed-realtime clock.
 */
package com.nornera.android.ads.private_;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchTracker
{
    private static final int TOUCH_TIMEOUT = 2000;

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(
                View v,
                MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                lastTouchTime = SystemClock.elapsedRealtime();
            }

            // Returning false leaves the event unconsumed, so the view still handles it normally.
            return false;
        }
    };

    private long lastTouchTime;

    public TouchTracker(View view)
    {
        attachTo(view);
    }

    /**
     * Replaces any touch listener already set on the view.
     */
    public void attachTo(View view)
    {
        view.setOnTouchListener(touchListener);
    }

    public boolean wasRecentlyTouched()
    {
        long timeSinceLastTouch = SystemClock.elapsedRealtime() - lastTouchTime;
        return timeSinceLastTouch < TOUCH_TIMEOUT;
    }
}
