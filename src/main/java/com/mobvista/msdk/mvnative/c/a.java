/*
 * Watches a list of views and reports which are mostly on screen, then stops watching after the
 * first report that finds any. a(View) hooks a pre-draw listener onto the view tree of a root
 * view. Each pre-draw schedules a check 100 ms later on the given Handler, and f_3 marks a check
 * as pending. The check passes the qualifying views to the a_2 listener, and a() detaches the
 * listener and drops all references.
 */
package com.mobvista.msdk.mvnative.c;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class a {
    /**
     * Kept weakly so a() can remove the listener from the same observer it was added to, without
     * holding the view tree alive.
     */
    private WeakReference<ViewTreeObserver> a_4;
    boolean f_3;
    private Handler e;
    a_2 d;
    private ViewTreeObserver.OnPreDrawListener c = null;
    List<View> b;

    public a(List<View> views, a_2 listener,
             Handler handler) {
        this.d = listener;
        this.e = handler;
        this.b = views;
        try {
            this.c = new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public final boolean onPreDraw() {
                    if (!f_3) {
                        if (e != null) {
                            // Only one delayed check is queued at a time. f_3 is set right after
                            // posting and cleared when the check starts, so a burst of pre-draws
                            // yields a single check.
                            e.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        f_3 = false;
                                        // Guards against a check that runs after a() has already
                                        // set b to null.
                                        if (b != null && b.size() > 0) {
                                            ArrayList<View> visibleViews = new ArrayList<>();
                                            ArrayList<View> hiddenViews = new ArrayList<>();
                                            for (int i = 0; i < b.size(); i++) {
                                                boolean visible = false;
                                                View view = b.get(i);
                                                // Zero is View.VISIBLE. Null, invisible and gone
                                                // views all land in hiddenViews.
                                                if (view != null && view.getVisibility() == 0) {
                                                    Rect rect = new Rect();
                                                    if (view.getGlobalVisibleRect(rect)) {
                                                        // Example: a 200x100 view has totalArea 20000, so it
                                                        // needs more than 8000 visible pixels. A visible
                                                        // rect of 200x50 (10000) passes; 200x30 (6000) does
                                                        // not. A zero-size view never passes.
                                                        int visibleArea =
                                                                rect.height() * rect.width();
                                                        int totalArea =
                                                                view.getHeight() * view.getWidth();
                                                        // counts as visible when more than 40% of the view is on screen
                                                        if (((long) totalArea) > 0
                                                                && ((double) visibleArea) > ((double) totalArea) * 0.4d) {
                                                            visible = true;
                                                        }
                                                    }
                                                }
                                                if (visible) {
                                                    visibleViews.add(view);
                                                } else {
                                                    hiddenViews.add(view);
                                                }
                                            }
                                            // The listener is called on every check, even with an
                                            // empty list. The list is cleared right after it
                                            // returns, so the listener must copy any views it
                                            // keeps.
                                            if (d != null) {
                                                d.a(visibleViews);
                                            }
                                            // Once any view passes, tracking ends for good,
                                            // because a() nulls the listener, the pre-draw
                                            // listener and the view list.
                                            if (visibleViews.size() > 0) {
                                                a.this.a();
                                            }
                                            visibleViews.clear();
                                            hiddenViews.clear();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, 100);
                        }
                        f_3 = true;
                    }
                    // Returning true lets the frame draw; the check never cancels drawing.
                    return true;
                }
            };
        } catch (Exception e) {
        }
    }

    /**
     * With a null view, the first list entry whose f.a result is non-null supplies the root.
     */
    public final void a(View view) {
        View rootView = null;
        if (view != null) {
            rootView = f.a(view.getContext(), view);
        } else if (b != null && b.size() > 0) {
            for (int i = 0; i < b.size(); i++) {
                View candidate = b.get(i);
                if (candidate != null) {
                    rootView = f.a(candidate.getContext(), candidate);
                    if (rootView != null) {
                        break;
                    }
                }
            }
        }
        if (rootView != null) {
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            // The observer the listener is added to is remembered so that a() removes it from that
            // same observer.
            if (viewTreeObserver == null || viewTreeObserver.isAlive()) {
                this.a_4 = new WeakReference<>(viewTreeObserver);
                viewTreeObserver.addOnPreDrawListener(this.c);
            }
        }
    }

    public final void a() {
        try {
            // Clearing f_3 lets a later attach schedule checks again.
            this.f_3 = false;
            // Repeated calls skip the removal, because the first call cleared a_4's referent.
            if (!(this.a_4 == null || this.a_4.get() == null)) {
                ViewTreeObserver viewTreeObserver = this.a_4.get();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnPreDrawListener(this.c);
                }
                this.a_4.clear();
            }
            this.d = null;
            this.c = null;
            if (this.b != null) {
                // This empties the same list object that was passed to the constructor, so the
                // caller's list is cleared too.
                this.b.clear();
            }
            this.b = null;
        } catch (Throwable th) {
        }
    }

    /**
     * Receives the views that passed the 40% check, in list order.
     */
    public interface a_2 {
        void a(ArrayList<View> visibleViews);
    }
}
