/*
 * Starts the card's collapse at the end of the preceding animation, so collapsing begins only once
 * that animation is finished.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * After the "less" pop, the card collapses.
 */
public class LessAnimListener extends AnimatorListenerAdapter {
    private final ContentCardView owner;

    public LessAnimListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ContentCardView.animateToLess(owner);
    }
}
