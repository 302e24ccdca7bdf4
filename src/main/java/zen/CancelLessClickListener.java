/*
 * On a tap, undoes a less choice: the item returns to NORMAL and loses its dimming, a less_undo
 * event is reported and the card refreshes. A card without an item ignores the tap.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.FeedbackLessCardView;

/**
 * The "less" card's undo: the item shows normally again.
 */
public class CancelLessClickListener implements View.OnClickListener {
    private final FeedbackLessCardView owner;

    public CancelLessClickListener(FeedbackLessCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item != null) {
            item.state = CardState.NORMAL;
            // Unlike the block undo, which only resets the state, this also clears dimmed.
            item.dimmed = false;
            owner.cardData.reportEvent("less_undo", item);
            owner.cardData.refreshCard(null, null);
        }
    }
}
