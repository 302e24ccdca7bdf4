package zen;

import com.yandex.zenkit.feed.views.CardView;

/**
 * Follows how much of one card is on screen: the first time it shows, its item counts as shown
 * and viewed; when it leaves the screen the card goes idle.
 */
public class VisibilityTracker {
    private final CardView card;
    private VisibilityState state = VisibilityState.HIDDEN;

    public VisibilityTracker(CardView card, byte unused) {
        this.card = card;
    }

    public void setState(VisibilityState newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        FeedItem item = card.getItem();
        if (item != null && newState != VisibilityState.HIDDEN) {
            card.cardData.reportShown(item);
            card.cardData.reportImpression(item);
        }
    }

    public void reset() {
        if (state != VisibilityState.HIDDEN) {
            state = VisibilityState.HIDDEN;
            if (card.getItem() != null) {
                card.onIdle();
            }
        }
    }
}
