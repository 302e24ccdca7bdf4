/*
 * Extends ListView to keep a running pixel offset from the top of the list. The ListView's real
 * scroll listener is a ScrollTracker installed at construction, and getScrollListener hands out
 * whatever listener callers stored. updateScrollFromTop caches each visible row's height by
 * adapter position and derives the offset that getScrollFromTop returns.
 */
package com.yandex.zenkit.feed.feedlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import javax.annotation.CheckForNull;

import zen.ScrollTracker;

public class ScrollAwareListView extends ListView {
    /**
     * Last measured height per adapter position, overwritten on every update; positions never
     * cached read as 0 in the sum below.
     */
    public final SparseIntArray childHeights;
    private int scrollFromTop;
    @CheckForNull
    private OnScrollListener scrollListener;

    /**
     * Returns the listener stored by setOnScrollListener, or null; the ListView's own
     * ScrollTracker is not exposed here.
     */
    public static AbsListView.OnScrollListener getScrollListener(ScrollAwareListView listView) {
        return listView.scrollListener;
    }

    // The list's own scroll listener is always a ScrollTracker; listeners set from outside are only stored.
    private void init() {
        super.setOnScrollListener(new ScrollTracker(this));
    }

    // Caches the heights of the visible children and sums the cached heights above the first visible one.
    public static void updateScrollFromTop(ScrollAwareListView view, int firstVisibleItem, int visibleItemCount) {
        for (int i = 0; i < visibleItemCount; i++) {
            view.childHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
        }
        int scrollFromTop = 0;
        View childAt = view.getChildAt(0);
        if (childAt != null) {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            // Example: rows 0 and 1 cached at 100 and 120 px, and first visible position 2 whose
            // top sits 30 px above the top padding, give 30 + 100 + 120 = 250.
            scrollFromTop = -(childAt.getTop() - view.getPaddingTop());
            for (int i = 0; i < firstVisiblePosition; i++) {
                scrollFromTop += view.childHeights.get(i);
            }
        }
        view.scrollFromTop = scrollFromTop;
    }

    public ScrollAwareListView(Context context) {
        super(context);
        this.childHeights = new SparseIntArray(20);
        init();
    }

    public ScrollAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childHeights = new SparseIntArray(20);
        init();
    }

    public ScrollAwareListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.childHeights = new SparseIntArray(20);
        init();
    }

    public ScrollAwareListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.childHeights = new SparseIntArray(20);
        init();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public int getScrollFromTop() {
        return this.scrollFromTop;
    }
}
