/*
 * When the "less" icon animation ends, removes the listener from the icon's animator.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * The "less" animation is over.
 */
public class LessAnimEndListener extends AnimatorListenerAdapter {
    private final ContentCardView owner;

    public LessAnimEndListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A view's animator keeps its listener for later animations, so clearing it stops this
        // listener from firing again.
        ContentCardView.getFeedbackLessIconOf(owner).animate().setListener(null);
    }
}
