/*
 * When the animation ends, sets the owning card's current item to ACTIVE and leaves a card without
 * an item alone. It also runs on cancel, as onAnimationEnd does.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * After a card collapsed to "less", its item is dimmed.
 */
public class ExpandAnimListener extends AnimatorListenerAdapter {
    private final ContentCardView owner;

    public ExpandAnimListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.getItem() != null) {
            owner.getItem().state = CardState.ACTIVE;
        }
    }
}
