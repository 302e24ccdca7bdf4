/*
 * Sits between the AbsListView and the outer listener of a ScrollAwareListView. Scroll-state
 * changes are passed on unchanged. Each scroll event first updates the list's scroll-from-top
 * tracking and is then passed on. The outer listener is fetched on every call, so one set later
 * takes effect at once, and a null one is skipped.
 */
package zen;

import android.widget.AbsListView;

import com.yandex.zenkit.feed.feedlistview.ScrollAwareListView;

/**
 * A ScrollAwareListView's own scroll listener: updates how far the list has scrolled, then hands
 * the event to the listener set from outside.
 */
public class ScrollTracker implements AbsListView.OnScrollListener {
    private final ScrollAwareListView list;

    public ScrollTracker(ScrollAwareListView list) {
        this.list = list;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        AbsListView.OnScrollListener outer = ScrollAwareListView.getScrollListener(list);
        if (outer != null) {
            outer.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The tracking is updated from the first visible item and the visible count before the
        // event is forwarded.
        ScrollAwareListView.updateScrollFromTop(list, firstVisibleItem, visibleItemCount);
        AbsListView.OnScrollListener outer = ScrollAwareListView.getScrollListener(list);
        if (outer != null) {
            outer.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
