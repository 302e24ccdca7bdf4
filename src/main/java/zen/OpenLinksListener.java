/*
 * Switch listener that passes each new checked state to updateOpenCardInWebView on the global
 * config.
 */
package zen;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * The menu switch "open links in the app".
 */
public class OpenLinksListener implements ZenListener {
    private final FeedMenuView owner;

    public OpenLinksListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        com.yandex.zenkit.Zen.getConfig().updateOpenCardInWebView(checked);
    }
}
