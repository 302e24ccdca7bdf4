/*
 * Hands each animation frame's value to the owning card's setBlockCardTransition.
 */
package zen;

import android.animation.ValueAnimator;

import com.yandex.zenkit.feed.views.FeedbackLessCardView;

/**
 * Applies the "less" card's animated change to a blocked card.
 */
public class TransitionListener implements ValueAnimator.AnimatorUpdateListener {
    private final FeedbackLessCardView owner;

    public TransitionListener(FeedbackLessCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float-valued animator, such as one made with ValueAnimator.ofFloat; an
        // int animator would throw ClassCastException here.
        owner.setBlockCardTransition((Float) animation.getAnimatedValue());
    }
}
