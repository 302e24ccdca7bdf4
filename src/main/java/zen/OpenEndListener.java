/*
 * Forwards an animation's end to the animator's listener field, read at end time, so a listener
 * set or cleared during the animation takes effect; with none set, nothing happens.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.anim.ScaleCardOpenAnimator;

/**
 * Tells a card's open listener that the open animation ended.
 */
public class OpenEndListener extends AnimatorListenerAdapter {
    private final ScaleCardOpenAnimator owner;

    public OpenEndListener(ScaleCardOpenAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.listener != null) {
            owner.listener.onAnimationEnd();
        }
    }
}
