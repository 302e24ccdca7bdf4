/*
 * When the animation ends, zeroes the circle's radius only if its paint alpha has reached 0, so an
 * animation that ends with any alpha left keeps its circle's size.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.CircleFadeView;

/**
 * Clears a source tile's circle once it has faded out.
 */
public class FadeListener extends AnimatorListenerAdapter {
    private final CircleFadeView owner;

    public FadeListener(CircleFadeView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.getPaintAlpha() == 0) {
            owner.setRadius(0);
        }
    }
}
