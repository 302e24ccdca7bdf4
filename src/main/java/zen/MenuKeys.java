/*
 * Holds only a constant array; the private constructor prevents instances.
 */
package zen;

/**
 * The keys of the feed menu's main items, in their order.
 */
public final class MenuKeys {
    public static final String[] MAIN_ITEM_KEYS = {"sources", "favourites", "settings"};

    private MenuKeys() {}
}
