/*
 * On every frame, writes the animator's value into shared LayoutParams as the width and asks the
 * button to lay out again.
 */
package zen;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.yandex.zenkit.feed.FeedNewPostsButton;

/**
 * Applies the animated width of the status button's "up" part.
 */
public class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FeedNewPostsButton owner;
    private final ViewGroup.LayoutParams params;

    public WidthUpdateListener(FeedNewPostsButton owner, ViewGroup.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int-valued animator, such as one made with ValueAnimator.ofInt. The
        // params object is changed in place, so requestLayout is what makes the new width show.
        params.width = (Integer) animation.getAnimatedValue();
        owner.requestLayout();
    }
}
