/*
 * Click handler for a card's like: with no item bound it does nothing; otherwise it runs the
 * card's click step, flips the item's liked flag and reports "like" or "unlike" for the new value.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * A card's "like": toggles it and tells the feed.
 */
public class MoreClickListener implements View.OnClickListener {
    private final ContentCardView owner;

    public MoreClickListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        if (item == null) {
            return;
        }
        ContentCardView.onMoreClicked(owner);
        item.liked = !item.liked;
        owner.cardData.reportEvent(item.liked ? "like" : "unlike", item);
    }
}
