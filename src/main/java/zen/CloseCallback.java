/*
 * As a ZenListener, answers dismiss by closing the owning FeedView's menu and does nothing else.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * The feed closing (a card opens): FeedView closes its menu.
 */
public class CloseCallback implements ZenListener {
    private final FeedView owner;

    public CloseCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void dismiss() {
        owner.closeMenu();
    }
}
