/*
 * When an animation ends, clears the listener on the card's feedback-more icon animator, so later
 * animations on that icon report to no listener.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * The "like" animation is over.
 */
public class MoreAnimEndListener extends AnimatorListenerAdapter {
    private final ContentCardView owner;

    public MoreAnimEndListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ContentCardView.getFeedbackMoreIconOf(owner).animate().setListener(null);
    }
}
