/*
 * Click handler for sign-in buttons that stores its owner as a plain View and acts only when that
 * owner is a FeedMenuView, whose menu it hides.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;
import com.yandex.zenkit.feed.ZenTopView;

/**
 * Sign-in buttons of the welcome screen and the feed menu: this kit has no sign-in, so they close what shows them.
 */
public class LoginClickListener implements View.OnClickListener {
    private final View owner;

    public LoginClickListener(View owner) {
        this.owner = owner;
    }

    public LoginClickListener(ZenTopView owner) {
        this((View) owner);
    }

    public LoginClickListener(FeedMenuView owner) {
        this((View) owner);
    }

    @Override
    public void onClick(View v) {
        // An owner built as a ZenTopView fails this check, so its click does nothing.
        if (owner instanceof FeedMenuView) {
            ((FeedMenuView) owner).hideMenu();
        }
    }
}
