/*
 * Runnable form of a deferred list selection: it sets the feed list's selection from the top at
 * the stored position and offset, then runs the follow-up action if one was given. Unlike
 * PendingLayoutListener, it does not wait for a layout pass.
 */
package zen;

import com.yandex.zenkit.feed.feedlistview.onecolumn.OneColumnFeedListView;

/**
 * Applies a deferred selection of the feed list, then its follow-up action.
 */
public class SelectionRunnable implements Runnable {
    private final OneColumnFeedListView list;
    private final int position;
    private final int offset;
    private final Runnable action;

    public SelectionRunnable(OneColumnFeedListView list, int position, int offset, Runnable action) {
        this.list = list;
        this.position = position;
        this.offset = offset;
        this.action = action;
    }

    @Override
    public void run() {
        OneColumnFeedListView.applySelectionFromTop(list, position, offset);
        if (action != null) {
            action.run();
        }
    }
}
