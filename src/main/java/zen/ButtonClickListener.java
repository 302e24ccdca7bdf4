/*
 * Reacts to taps on the feed's status button according to the button's current state, acting
 * through the owner's listener.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedNewPostsButton;

/**
 * The status button: "new posts" scrolls to the top, an error retries the load.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final FeedNewPostsButton owner;

    public ButtonClickListener(FeedNewPostsButton owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ZenListener listener = owner.listener;
        // With no listener attached, the tap is dropped.
        if (listener == null) {
            return;
        }
        // NewPosts scrolls to the top, and the three error states Error, ErrorMsg and NoNet reload
        // through the controller. Any other state does nothing.
        if (owner.state == NewPostsState.NewPosts) {
            listener.scrollToTop();
        } else if (owner.state == NewPostsState.Error || owner.state == NewPostsState.ErrorMsg || owner.state == NewPostsState.NoNet) {
            listener.getController().reload();
        }
    }
}
