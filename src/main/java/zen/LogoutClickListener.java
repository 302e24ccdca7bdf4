/*
 * Click handler for the feed menu's sign-out item; every click only hides the owning menu,
 * whichever view was clicked.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * The feed menu's sign-out: this kit has no sign-in, so the menu closes.
 */
public class LogoutClickListener implements View.OnClickListener {
    private final FeedMenuView owner;

    public LogoutClickListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideMenu();
    }
}
