/*
 * Keeps a set of views to watch for visibility, each with its own checker and options, and reports
 * them to a single listener as two lists: visible and not visible. addView stores a TrackedView
 * stamped with a running counter. On every fiftieth add it evicts entries stamped more than fifty
 * adds earlier, and it tells the subclass only about views that were not already tracked.
 * ViewVisibilityUpdater is the Runnable that walks the shared map, sorts each view by its checker
 * and calls the listener, but nothing in this class runs it. By default views are weak keys, so a
 * view that is garbage-collected also leaves the map.
 */
package com.privito.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class VisibilityTracker {

    /**
     * Shared by addView, the eviction pass, the updater and dump, and visible to other classes in
     * this package.
     */
    @NonNull
    final Map<View, TrackedView> trackedViews;

    /**
     * Incremented on each addView; its value at insertion becomes the entry's accessOrder and
     * drives eviction.
     */
    private long accessCounter;
    /**
     * Counts destroy calls and is only reported through toString and dump.
     */
    private long destroyCounter;

    @Nullable
    private Listener listener;

    /**
     * Reused scratch list of keys chosen for eviction, because entries can't be removed through
     * the map while its entry iterator is in use; it is emptied after each pass.
     */
    @NonNull
    private final ArrayList<View> pendingRemovals;

    public interface Listener {
        void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews);
    }

    VisibilityTracker() {
        // Weak keys let a view that is no longer referenced elsewhere drop out of tracking without
        // an explicit remove; 10 is only the initial capacity.
        this(new WeakHashMap<View, TrackedView>(10));
    }

    @VisibleForTesting
    VisibilityTracker(@NonNull final Map<View, TrackedView> trackedViews) {
        this.trackedViews = trackedViews;
        this.pendingRemovals = new ArrayList<>(50);
    }

    @NonNull
    public static VisibilityTracker build(@NonNull final Context context) {
        // An Activity context gets PreDrawVisibilityTracker; any other context, such as an
        // application context, gets ScheduledVisibilityTracker.
        if (context instanceof Activity) {
            return new PreDrawVisibilityTracker();
        } else {
            return new ScheduledVisibilityTracker();
        }
    }

    public void setListener(@Nullable final Listener listener) {
        this.listener = listener;
    }

    public void addView(@NonNull final View view,
                        @NonNull final VisibilityChecker visibilityChecker,
                        @NonNull final VisibilityOptions options) {
        // Re-adding a tracked view replaces its checker, options and stamp, so the view counts as
        // fresh for eviction.
        final TrackedView trackedView = new TrackedView(accessCounter, visibilityChecker, options);
        final boolean isEntryExists = trackedViews.put(view, trackedView) != null;

        accessCounter++;
        // Example: the 100th add leaves accessCounter at 100 and evicts entries stamped below 50,
        // meaning views whose last add was one of the first 50 calls; the view just added, stamped
        // 99, stays.
        if (accessCounter % 50 == 0) {
            removeStaleViews(accessCounter - 50);
        }

        // Only a first-time add reaches onViewAdded; a replacement updates the entry silently.
        if (!isEntryExists) {
            onViewAdded(view);
        }
    }

    void removeView(@NonNull final View view) {
        trackedViews.remove(view);
    }

    public void clear() {
        trackedViews.clear();
    }

    public void destroy() {
        // After destroy the tracker still accepts views, but the updater has no listener to call
        // until setListener is used again.
        destroyCounter++;
        clear();
        listener = null;
    }

    private void removeStaleViews(final long minimumAccessCount) {
        final Iterator<Map.Entry<View, TrackedView>> iterator = trackedViews.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<View, TrackedView> entry = iterator.next();
            final TrackedView trackedView = entry.getValue();

            if (trackedView.accessOrder < minimumAccessCount) {
                pendingRemovals.add(entry.getKey());
            }
        }

        for (final View view : pendingRemovals) {
            removeView(view);
        }
        pendingRemovals.clear();
    }

    protected abstract void onViewAdded(@NonNull final View view);

    /**
     * Reuses its two lists across runs and clears them right after the callback, so a listener
     * must copy them to keep them; with no listener set, every checker is still evaluated.
     */
    class ViewVisibilityUpdater implements Runnable {
        @NonNull
        private final ArrayList<View> notVisibleViews = new ArrayList<>();
        @NonNull
        private final ArrayList<View> visibleViews = new ArrayList<>();

        @Override
        public void run() {
            for (final Map.Entry<View, TrackedView> entry : trackedViews.entrySet()) {
                final View view = entry.getKey();
                final TrackedView trackedView = entry.getValue();

                if (trackedView.isVisible(view)) {
                    visibleViews.add(view);
                } else {
                    notVisibleViews.add(view);
                }
            }

            if (listener != null) {
                listener.onVisibilityChanged(visibleViews, notVisibleViews);
            }

            visibleViews.clear();
            notVisibleViews.clear();
        }
    }

    @VisibleForTesting
    static class TrackedView {
        /**
         * The accessCounter value when this entry was added, compared against the eviction
         * threshold.
         */
        private final long accessOrder;
        @NonNull
        private final VisibilityOptions options;
        @NonNull
        private final VisibilityChecker checker;

        private TrackedView(final long accessOrder,
                            @NonNull final VisibilityChecker checker,
                            @NonNull final VisibilityOptions options) {
            this.accessOrder = accessOrder;
            this.options = options;
            this.checker = checker;
        }

        boolean isVisible(@Nullable final View view) {
            return checker.isVisible(view, options);
        }

    }

    @NonNull
    @Override
    public String toString() {
        return "accessCounter:" + accessCounter + ", destroyCounter:" + destroyCounter;
    }

    public void dump(@NonNull final Printer pw, @NonNull final String prefix) {
        // The header shows both counters plus the identity hash in hex, so separate tracker
        // instances can be told apart in one dump.
        pw.println(prefix + "VisibilityTracker (" + toString() + ") {"
                + Integer.toHexString(System.identityHashCode(this)) + "}");
        for (final Map.Entry<View, TrackedView> entry : trackedViews.entrySet()) {
            // NativeAdView entries dump their own state indented two more spaces; other views
            // print their toString.
            if (entry.getKey() instanceof NativeAdView) {
                ((NativeAdView) entry.getKey()).dump(pw, prefix + "  ");
            } else {
                pw.println(prefix + "  " + entry.getKey().toString());
            }
        }
    }

}
