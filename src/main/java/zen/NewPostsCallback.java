/*
 * Adapts a FeedView to the ZenListener the status button uses, forwarding controller lookup and
 * scroll-to-top straight to that feed view.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * The status button's host: "new posts" and "up" scroll the feed to the top, an error retries the load.
 */
public class NewPostsCallback implements ZenListener {
    private final FeedView owner;

    public NewPostsCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public FeedController getController() {
        return owner.getController();
    }

    @Override
    public void scrollToTop() {
        owner.scrollToTop();
    }
}
