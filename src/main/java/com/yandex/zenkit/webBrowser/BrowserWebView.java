/*
 * A WebView that turns touch gestures into show-controls and hide-controls calls on a listener.
 * Touch events go through a GestureDetector created on attach. Strong vertical scrolls are stored
 * in pendingScroll, and 100 ms later run() reports hide for a positive distance or show for a
 * negative one. Hitting a vertical scroll edge shows controls at once, and a single tap hides
 * them; both cancel any pending report.
 */
package com.yandex.zenkit.webBrowser;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import zen.Ad;

public class BrowserWebView extends WebView implements GestureDetector.OnGestureListener, Runnable {
    private GestureDetector gestureDetector;
    /**
     * Last qualifying vertical scroll distance; zero means no delayed report is posted.
     */
    private int pendingScroll;
    /**
     * Held weakly so the view does not keep the listener alive; the notify methods do nothing when
     * it is unset or cleared.
     */
    private WeakReference listenerRef;

    public BrowserWebView(Context context) {
        super(unwrapContext(context));
    }

    public BrowserWebView(Context context, AttributeSet attributeSet) {
        super(unwrapContext(context), attributeSet);
    }

    public BrowserWebView(Context context, AttributeSet attributeSet, int i) {
        super(unwrapContext(context), attributeSet, i);
    }

    // Uses the base context of a wrapper; any other context is passed through unchanged.
    private static Context unwrapContext(Context context) {
        try {
            return ((ContextWrapper)context).getBaseContext();
        } catch(Exception e) {
        }
        return context;
    }

    private void cancelPendingScroll() {
        if (this.pendingScroll != 0) {
            this.pendingScroll = 0;
            // Drops the delayed run() that onScroll posted.
            removeCallbacks(this);
        }
    }

    private void notifyShowControls() {
        if (this.listenerRef != null) {
            Ad listener = (Ad)this.listenerRef.get();
            if (listener != null) {
                listener.onShowControls();
            }
        }
    }

    private void notifyHideControls() {
        if (this.listenerRef != null) {
            Ad listener = (Ad)this.listenerRef.get();
            if (listener != null) {
                listener.onHideControls();
            }
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onTouchEvent feeds every event to this detector.
        this.gestureDetector = new GestureDetector(getContext(), this);
    }

    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    public boolean onFling(MotionEvent motionEvent, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent motionEvent) {
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY) {
            cancelPendingScroll();
            notifyShowControls();
        }
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent e2, float distanceX, float distanceY) {
        float abs = Math.abs(distanceY);
        // The scroll must be mostly vertical and above 10 after truncation: distanceY 15 with
        // distanceX 4 qualifies, but distanceY 10.9 truncates to 10 and is ignored.
        if (((int)abs) > 10 && abs > Math.abs(distanceX)) {
            // Only the first scroll in a burst posts run(); later ones just overwrite the
            // distance, so run() sees the latest value 100 ms after the first.
            if (this.pendingScroll == 0) {
                postDelayed(this, 100);
            }
            this.pendingScroll = (int)distanceY;
        }
        return false;
    }

    public void onShowPress(MotionEvent motionEvent) {
    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        cancelPendingScroll();
        notifyHideControls();
        return false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        this.gestureDetector.onTouchEvent(ev);
        // The detector only observes, and its callbacks return false, so WebView still handles the
        // event itself.
        return super.onTouchEvent(ev);
    }

    // Reports the vertical scroll direction collected by onScroll.
    public void run() {
        // A stored distance of -25 shows controls.
        if (this.pendingScroll > 10) {
            notifyHideControls();
        } else if (this.pendingScroll < -10) {
            notifyShowControls();
        }
        // Clearing lets the next scroll post a new report.
        this.pendingScroll = 0;
    }

    public void setZenListener(Ad listener) {
        WeakReference weakReference = null;
        if (listener != null) {
            weakReference = new WeakReference(listener);
        }
        this.listenerRef = weakReference;
    }
}
