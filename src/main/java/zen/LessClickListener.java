/*
 * Marks the bound item as not liked and dimmed, and reports a "less" event for it.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * A card's "less like this": collapses the card and tells the feed.
 */
public class LessClickListener implements View.OnClickListener {
    private final ContentCardView owner;

    public LessClickListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        // A card without an item ignores the click.
        if (item == null) {
            return;
        }
        // The animation starts before the item's flags change and before the event is reported.
        ContentCardView.onLessClicked(owner);
        item.liked = false;
        item.dimmed = true;
        owner.cardData.reportEvent("less", item);
    }
}
