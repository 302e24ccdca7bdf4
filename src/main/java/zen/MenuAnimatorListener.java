/*
 * Animator listener that stores its owner as a plain View, whether built from a FeedView or a
 * FeedMenuView, and overrides no callback, so every animation event passes without effect.
 */
package zen;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;
import com.yandex.zenkit.feed.FeedView;

/**
 * The feed menu's show and hide animations.
 */
public class MenuAnimatorListener extends AnimatorListenerAdapter {
    private final View owner;

    public MenuAnimatorListener(View owner) {
        this.owner = owner;
    }

    public MenuAnimatorListener(FeedView owner) {
        this((View) owner);
    }

    public MenuAnimatorListener(FeedMenuView owner) {
        this((View) owner);
    }
}
