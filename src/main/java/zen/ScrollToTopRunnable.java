/*
 * Runnable that smooth-scrolls the feed list to position 0 when run, so the scroll can be posted
 * and happen later.
 */
package zen;

import com.yandex.zenkit.feed.feedlistview.onecolumn.OneColumnFeedListView;

/**
 * Finishes a smooth scroll to the top of the feed list.
 */
public class ScrollToTopRunnable implements Runnable {
    private final OneColumnFeedListView list;

    public ScrollToTopRunnable(OneColumnFeedListView list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.smoothScrollToPosition(0);
    }
}
