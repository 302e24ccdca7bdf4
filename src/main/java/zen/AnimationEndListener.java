/*
 * When a card's animation ends, sets the card's height back to wrap content.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * Ends a card's transition: the card takes its natural height again.
 */
public class AnimationEndListener extends AnimatorListenerAdapter {
    private final ContentCardView owner;

    public AnimationEndListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewGroup.LayoutParams params = owner.getLayoutParams();
        // Skipped when there are no layout params, no item, or a dimmed item, so a dimmed card
        // keeps the height the animation left.
        if (params != null && owner.getItem() != null && !owner.getItem().dimmed) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The params are set back so the new height is applied on the next layout.
            owner.setLayoutParams(params);
        }
    }
}
