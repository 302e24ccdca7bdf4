/*
 * Holds back a feed list selection until the list's next global layout pass. On that pass it first
 * calls detachLayoutListener on the list, then sets the selection from the top at the stored
 * position and offset, and then runs the optional follow-up action.
 */
package zen;

import android.view.ViewTreeObserver;

import com.yandex.zenkit.feed.feedlistview.onecolumn.OneColumnFeedListView;

/**
 * Applies a selection of the feed list once it is laid out.
 */
public class PendingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final OneColumnFeedListView list;
    private final int position;
    private final int offset;
    private final Runnable action;

    public PendingLayoutListener(OneColumnFeedListView list, int position, int offset, Runnable action) {
        this.list = list;
        this.position = position;
        this.offset = offset;
        this.action = action;
    }

    @Override
    public void onGlobalLayout() {
        OneColumnFeedListView.detachLayoutListener(list);
        OneColumnFeedListView.applySelectionFromTop(list, position, offset);
        if (action != null) {
            action.run();
        }
    }
}
