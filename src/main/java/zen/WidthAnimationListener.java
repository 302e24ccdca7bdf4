/*
 * Runs when the width animation of the new-posts button's up view ends. It hides the view, then
 * writes the width given at construction back into the same LayoutParams the animation shrank, so
 * the next show starts at full width.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.zenkit.feed.FeedNewPostsButton;

/**
 * Once the status button's "up" part has shrunk away, it is hidden at its full width again.
 */
public class WidthAnimationListener extends AnimatorListenerAdapter {
    private final FeedNewPostsButton owner;
    private final ViewGroup.LayoutParams params;
    private final int width;

    public WidthAnimationListener(FeedNewPostsButton owner, ViewGroup.LayoutParams params, int width) {
        this.owner = owner;
        this.params = params;
        this.width = width;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View up = owner.findViewById(com.yandex.zenkit.R.id.feed_list_new_posts_up);
        // Hiding comes before the width reset, so the restored width is applied while the view is
        // gone and is not drawn at full size.
        up.setVisibility(View.GONE);
        params.width = width;
        up.setLayoutParams(params);
    }
}
