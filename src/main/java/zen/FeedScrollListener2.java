/*
 * On every feed scroll, makes its card check again whether it is visible.
 */
package zen;

import com.yandex.zenkit.feed.views.CardView;

/**
 * A card that follows the feed's scrolling: its visibility is checked again on each scroll.
 */
public class FeedScrollListener2 implements ZenListener {
    private final CardView card;

    public FeedScrollListener2(CardView card) {
        this.card = card;
    }

    @Override
    public void onScrollChanged(int firstVisible, int visibleCount, int total) {
        // A card with no item bound has nothing to report, so it is skipped.
        if (card.getItem() != null) {
            CardView.refreshVisibility(card);
        }
    }
}
