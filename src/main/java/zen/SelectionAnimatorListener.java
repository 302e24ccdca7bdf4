/*
 * When a source tile's selection animation ends, makes the tile's non-select view INVISIBLE,
 * keeping its space, if the tile is selected, or VISIBLE if it is not. It then clears the tile's
 * stored animator set.
 */
package zen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * Ends a source tile's selection animation.
 */
public class SelectionAnimatorListener extends AnimatorListenerAdapter {
    private final OnboardingSourceView owner;
    private final boolean selected;

    public SelectionAnimatorListener(OnboardingSourceView owner, boolean selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TextHelper.setVisibility(OnboardingSourceView.getNonSelectView(owner), selected ? View.INVISIBLE : View.VISIBLE);
        OnboardingSourceView.setAnimatorSet(owner, null);
    }
}
