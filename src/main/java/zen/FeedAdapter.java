/*
 * Supplies the static mapping from a parsed item's type and image URL to a card view type, plus an
 * adapter that is always empty.
 */
package zen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yandex.zenkit.feed.views.CardType;

/**
 * Base of the feed's list adapters: picks each item's card type. DEFAULT is the empty adapter a
 * feed view holds before it has a controller.
 */
public class FeedAdapter extends BaseAdapter {
    public static final FeedAdapter DEFAULT = new FeedAdapter();

    /** The card an item of the server's type is shown in. */
    public static CardType cardType(FeedItem item) {
        String type = item.data.type;
        // Only the presence of an image URL counts, not a loaded bitmap. Example: "story" with a
        // URL gives STORY_COMPLEX, and "card_with_image" without one gives CONTENT_TEXT. Any other
        // type gives HIDDEN.
        boolean image = item.content.imageUrl != null;
        if ("story".equals(type)) {
            return image ? CardType.STORY_COMPLEX : CardType.STORY_TEXT;
        }
        if ("card".equals(type) || "card_with_image".equals(type)) {
            return image ? CardType.CONTENT_IMAGE : CardType.CONTENT_TEXT;
        }
        return CardType.HIDDEN;
    }

    @Override
    public int getCount() {
        // With a count of 0, a list never asks for a view, so getView throws only when it is
        // called directly.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new IndexOutOfBoundsException("empty adapter");
    }
}
