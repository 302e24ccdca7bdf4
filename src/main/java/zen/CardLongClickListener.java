/*
 * On a long press, counts a debug tap on the owning card. It returns true, so the press is
 * consumed and no click follows it.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * Counts quick taps on a card for its debug info.
 */
public class CardLongClickListener implements View.OnLongClickListener {
    private final ContentCardView owner;

    public CardLongClickListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        ContentCardView.countDebugTap(owner);
        return true;
    }
}
