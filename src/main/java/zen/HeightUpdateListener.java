/*
 * Copies each animated value into the card's layout height, so the card grows or shrinks with the
 * animation.
 */
package zen;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * Applies a card's animated height.
 */
public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ContentCardView owner;

    public HeightUpdateListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = owner.getLayoutParams();
        // A card that has no layout params yet is skipped.
        if (params != null) {
            // The animator must produce Integer values, as ValueAnimator.ofInt does; any other
            // type fails the cast.
            params.height = (Integer) animation.getAnimatedValue();
            owner.setLayoutParams(params);
        }
    }
}
