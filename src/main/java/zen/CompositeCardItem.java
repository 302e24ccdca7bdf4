/*
 * A FeedItem holding a list of child FeedItems that starts empty and is filled by its users.
 */
package zen;

import java.util.ArrayList;

/**
 * A feed item made of several similar-article items, shown in one card.
 */
public class CompositeCardItem extends FeedItem {
    public final ArrayList<FeedItem> items = new ArrayList<>();
}
