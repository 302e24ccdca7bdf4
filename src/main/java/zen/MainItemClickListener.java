/*
 * Click handler for main menu items: the clicked view's tag carries the MenuItem2, whose title and
 * URL reach the host's controller as a ZenFeedMenuItem.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * A main item of the feed menu: opens its page.
 */
public class MainItemClickListener implements View.OnClickListener {
    private final FeedMenuView owner;

    public MainItemClickListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof MenuItem2 && owner.hostView != null) {
            owner.hostView.getController().handleMenuItem(new com.yandex.zenkit.ZenFeedMenuItem(((MenuItem2) tag).title, ((MenuItem2) tag).url));
        }
        // The menu hides on every click, even when the tag is not a MenuItem2 or no host view is
        // attached.
        owner.hideMenu();
    }
}
