/*
 * On each scroll report, asks FeedView to hide the new-posts notice if needed, but only once the
 * first visible item is past position 0.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * Feed list scrolling: the status button hides when the list moves and the last cards ask for more.
 */
public class ScrollCallback implements ZenListener {
    private final FeedView owner;

    public ScrollCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged(int firstVisible, int visibleCount, int total) {
        if (firstVisible > 0) {
            FeedView.hideNewPostsIfNeeded(owner);
        }
    }
}
