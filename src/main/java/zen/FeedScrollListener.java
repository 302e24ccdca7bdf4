/*
 * Passes each scroll position of a list on to its registered Ad listeners, in registration order.
 */
package zen;

import android.widget.AbsListView;

import com.yandex.zenkit.feed.feedlistview.ScrollAwareListView;

/**
 * Passes a list's scrolling on to the feed's listeners: the feed view's callback, or the onboarding
 * screen's.
 */
public class FeedScrollListener implements AbsListView.OnScrollListener {
    /**
     * The set holds Object values, but onScroll casts each one to Ad, so only Ad listeners belong
     * here.
     */
    public final FeedListenerSet listeners = new FeedListenerSet();

    /**
     * Registers nothing; listeners can be added later through addListener.
     */
    public FeedScrollListener(ScrollAwareListView list) {
    }

    public FeedScrollListener(ScrollAwareListView list, Ad listener) {
        listeners.add(listener);
    }

    public void addListener(Ad listener) {
        listeners.add(listener);
    }

    /**
     * Scroll-state changes are ignored; only positions are forwarded.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (Object l : listeners) {
            ((Ad) l).onScrollChanged(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
