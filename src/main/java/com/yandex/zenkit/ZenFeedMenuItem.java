/*
 * Holds a menu item's key and the page it opens as public final fields, set once by the
 * constructor.
 */
package com.yandex.zenkit;

/**
 * One item of the feed's menu, as handed to ZenTopView.onFeedMenuItemClicked: its key and the
 * page it opens.
 */
public class ZenFeedMenuItem {
    public final String key;
    public final String url;

    public ZenFeedMenuItem(String key, String url) {
        this.key = key;
        this.url = url;
    }
}
