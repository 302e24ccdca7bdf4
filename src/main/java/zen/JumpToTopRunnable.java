/*
 * A Runnable that selects item 0 at offset 0, putting the list's first item flush with its top.
 */
package zen;

import com.yandex.zenkit.feed.feedlistview.onecolumn.OneColumnFeedListView;

/**
 * Puts the feed list at its very top.
 */
public class JumpToTopRunnable implements Runnable {
    private final OneColumnFeedListView list;

    public JumpToTopRunnable(OneColumnFeedListView list) {
        this.list = list;
    }

    @Override
    public void run() {
        OneColumnFeedListView.forceSelectionFromTop(list, 0, 0);
    }
}
