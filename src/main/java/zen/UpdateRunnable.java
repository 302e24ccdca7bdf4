/*
 * When run, calls FeedMenuView.bindMenu with the menu view given at construction. It keeps no
 * other state.
 */
package zen;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * Fills the feed menu from the controller's menu data.
 */
public class UpdateRunnable implements Runnable {
    private final FeedMenuView owner;

    public UpdateRunnable(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FeedMenuView.bindMenu(owner);
    }
}
