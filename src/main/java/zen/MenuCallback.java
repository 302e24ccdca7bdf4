/*
 * Adapts a FeedView to the ZenListener interface the feed menu uses: controller lookup, the host
 * view and closing the menu all forward straight to that FeedView.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedView;

/**
 * The feed menu's host: FeedView.
 */
public class MenuCallback implements ZenListener {
    private final FeedView owner;

    public MenuCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public FeedController getController() {
        return owner.getController();
    }

    @Override
    public View getHostView() {
        return owner;
    }

    @Override
    public void closeMenu() {
        owner.closeMenu();
    }
}
