/*
 * On a tap, marks the owning card's item BLOCKED, reports a block event and refreshes the card so
 * it redraws in that state. A card with no item ignores the tap.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.FeedbackLessCardView;

/**
 * The "less" card's block button: blocks the item's source.
 */
public class BlockClickListener implements View.OnClickListener {
    private final FeedbackLessCardView owner;

    public BlockClickListener(FeedbackLessCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item != null) {
            item.state = CardState.BLOCKED;
            owner.cardData.reportEvent("block", item);
            owner.cardData.refreshCard(null, null);
        }
    }
}
