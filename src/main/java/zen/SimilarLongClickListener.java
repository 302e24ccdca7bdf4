/*
 * Treats a long press on a similar-article card as a tap by calling performClick.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.SimilarCardView;

/**
 * A long press on a similar-article card opens it like a tap.
 */
public class SimilarLongClickListener implements View.OnLongClickListener {
    private final SimilarCardView owner;

    public SimilarLongClickListener(SimilarCardView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.performClick();
        // Returning true consumes the long press, so it is not handled a second time as a normal
        // click.
        return true;
    }
}
