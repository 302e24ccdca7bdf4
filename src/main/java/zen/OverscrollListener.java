/*
 * onOverscroll moves the status button by the given translation, and onOverscrollFinished always
 * puts it back at 0 first, then reloads only when expand is true and the feed view has a
 * controller.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * The feed's pull past its top: the status button follows the pull, and a pull released past the
 * threshold loads the feed again.
 */
public class OverscrollListener {
    private final FeedView feedView;

    public OverscrollListener(FeedView feedView) {
        this.feedView = feedView;
    }

    public void onOverscrollStarted() {
        FeedView.hideNewPostsIfNeeded(feedView);
    }

    public void onOverscroll(float progress, float translation) {
        feedView.setNewPostsButtonTranslationY(translation);
    }

    public void onOverscrollFinished(boolean expand) {
        feedView.setNewPostsButtonTranslationY(0f);
        if (expand && feedView.getController() != null) {
            feedView.getController().reload();
        }
    }
}
