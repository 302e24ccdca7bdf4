/*
 * When the close animation ends, calls restoreInitialState on its animator. onAnimationEnd also
 * runs when an animation is cancelled, so the restore happens then too.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.anim.ScaleCardOpenAnimator;

/**
 * Puts a card back as it was once its close animation ended.
 */
public class CloseEndListener extends AnimatorListenerAdapter {
    private final ScaleCardOpenAnimator owner;

    public CloseEndListener(ScaleCardOpenAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ScaleCardOpenAnimator.restoreInitialState(owner);
    }
}
