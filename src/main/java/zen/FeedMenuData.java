/*
 * A plain holder that is filled before the menu is drawn. The item fields are final, so those
 * objects stay and only their contents change.
 */
package zen;

import java.util.HashMap;

/**
 * What the feed menu shows: its hint, the sign-in item, the main items by key and two extra items.
 */
public class FeedMenuData {
    public String hint;
    public final Item authItem = new Item();
    public final HashMap<String, MenuItem2> mainItems = new HashMap<>();
    public final Item firstExtraItem = new Item();
    public final Item secondExtraItem = new Item();

    /** A menu item with a title and, for sign-in, an icon. */
    public static class Item {
        public String title;
        /**
         * Each item's icon request lets the loader keep its bitmap in the cache.
         */
        public final ImageRequest icon = new ImageRequest(true);
    }
}
