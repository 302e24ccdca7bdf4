/*
 * Click handler on the feed menu's header icon that always hides the owning menu, whichever view
 * was clicked.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * The feed menu's header icon closes the menu.
 */
public class MenuToggleClickListener implements View.OnClickListener {
    private final FeedMenuView owner;

    public MenuToggleClickListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideMenu();
    }
}
