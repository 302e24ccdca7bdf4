/*
 * Serves the list from three ranges laid end to end and links itself to the controller at
 * construction; binding a card near the end of the items asks the controller for the next page.
 */
package zen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.zenkit.feed.views.CardType;
import com.yandex.zenkit.feed.views.CardView;

import java.util.List;

/**
 * The one-column feed: the list's own header views, then one card per item, then its footer
 * views. Cards are inflated per card type and set up with the controller once; a recycled card is
 * unbound before it takes its next item.
 */
public class OneColumnAdapter extends FeedAdapter {
    private final Context context;
    private final FeedController controller;
    private final List<View> headers;
    private final List<View> footers;
    public final PullupController pullupController = new PullupController();

    public OneColumnAdapter(Context context, FeedController controller, List<View> headers, List<View> footers) {
        this.context = context;
        this.controller = controller;
        this.headers = headers;
        this.footers = footers;
        // This makes the controller point back at this adapter, and a later adapter built with the
        // same controller replaces the link.
        controller.adapter = this;
    }

    @Override
    public int getCount() {
        // For example, 1 header, 10 items and 2 footers give 13 rows.
        return headers.size() + controller.getItemCount() + footers.size();
    }

    @Override
    public Object getItem(int position) {
        // With 1 header and 10 items, position 0 is the header, positions 1 to 10 are items 0 to
        // 9, and position 11 is footer 0.
        int i = position - headers.size();
        if (i < 0) {
            return headers.get(position);
        }
        return i < controller.getItemCount() ? controller.getItem(i) : footers.get(i - controller.getItemCount());
    }

    @Override
    public int getViewTypeCount() {
        // Each header and footer view is a type of its own, so the list never recycles them.
        return CardType.values().length + 16;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof FeedItem) {
            // A card type's ordinal stays below CardType.values().length, so it stays within the
            // declared type count.
            return cardType((FeedItem) item).ordinal();
        }
        // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling header and footer views.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only feed cards are enabled rows; headers and footers are not.
        return getItem(position) instanceof FeedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof FeedItem)) {
            // Headers and footers are themselves the row views and are returned as they are.
            return (View) item;
        }
        FeedItem feedItem = (FeedItem) item;
        CardView card;
        if (convertView instanceof CardView) {
            card = (CardView) convertView;
            if (card.getItem() == feedItem) {
                // The same item again (the list relaid after a change elsewhere): nothing to bind.
                return card;
            }
            if (card.getItem() != null) {
                card.unbind();
            }
        } else {
            card = (CardView) LayoutInflater.from(context).inflate(cardType(feedItem).layoutId, parent, false);
            card.setup(controller);
        }
        card.setItem(feedItem);
        card.show2();
        // Reaching the last cards asks for the next page.
        if (position - headers.size() >= controller.getItemCount() - 2) {
            // With 10 items, binding item 8 or 9 reaches this call, but a card returned early for
            // the same item does not.
            controller.loadNext();
        }
        return card;
    }

    /** How far the feed is pulled up over the screen above it (0 to 1). */
    public static final class PullupController {
        /**
         * Holds the last value given to setProgress; nothing here checks it against the 0 to 1
         * range.
         */
        public float progress;

        public void setProgress(float progress) {
            this.progress = progress;
        }
    }
}
