/*
 * When the shrink animation ends, sets both the radius and the paint alpha to zero so nothing is
 * drawn, whatever values the animation stopped at.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.CircleFadeView;

/**
 * Clears a source tile's circle once it has shrunk away.
 */
public class CircleFadeListener extends AnimatorListenerAdapter {
    private final CircleFadeView owner;

    public CircleFadeListener(CircleFadeView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.setRadius(0);
        owner.setPaintAlpha(0);
    }
}
