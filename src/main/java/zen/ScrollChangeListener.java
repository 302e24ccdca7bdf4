/*
 * Whenever the card's view tree scrolls, asks CardView to refresh the card's visibility, skipping
 * cards that are not bound to an item.
 */
package zen;

import android.view.ViewTreeObserver;

import com.yandex.zenkit.feed.views.CardView;

/**
 * Rechecks how much of a card is on screen as the feed scrolls.
 */
public class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    private final CardView card;

    public ScrollChangeListener(CardView card) {
        this.card = card;
    }

    @Override
    public void onScrollChanged() {
        if (card.getItem() != null) {
            CardView.refreshVisibility(card);
        }
    }
}
