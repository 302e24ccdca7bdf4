/*
 * Click handler that asks the button's listener to scroll the feed to the top; while the button
 * has no listener set, a click does nothing.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedNewPostsButton;

/**
 * The status button's "up" part: scrolls the feed to the top.
 */
public class NewPostsClickListener implements View.OnClickListener {
    private final FeedNewPostsButton owner;

    public NewPostsClickListener(FeedNewPostsButton owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.scrollToTop();
        }
    }
}
