/*
 * When an animation ends, attaches the card's moreFadeListener to the feedback-more icon's
 * animator, so the next animation run on that icon reports to it.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * After the "like" pop, the like icon fades back.
 */
public class MoreAnimListener extends AnimatorListenerAdapter {
    private final ContentCardView owner;

    public MoreAnimListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ContentCardView.getFeedbackMoreIconOf(owner).animate().setListener(owner.moreFadeListener);
    }
}
