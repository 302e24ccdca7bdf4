/*
 * Click handler whose action depends on the owner's runtime type: a FeedView shows the menu, a
 * FeedMenuView hides it, and an OnboardingView or any other view does nothing.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;
import com.yandex.zenkit.feed.FeedView;
import com.yandex.zenkit.feed.OnboardingView;

/**
 * The menu icon of the feed header: shows the feed menu, or closes it from inside.
 */
public class MenuClickListener implements View.OnClickListener {
    private final View owner;

    public MenuClickListener(View owner) {
        this.owner = owner;
    }

    public MenuClickListener(FeedView owner) {
        this((View) owner);
    }

    public MenuClickListener(OnboardingView owner) {
        this((View) owner);
    }

    public MenuClickListener(FeedMenuView owner) {
        this((View) owner);
    }

    @Override
    public void onClick(View v) {
        // showMenu receives the clicked icon's bottom edge, measured in the icon's parent
        // coordinates.
        if (owner instanceof FeedView) {
            ((FeedView) owner).showMenu(v.getBottom());
        } else if (owner instanceof FeedMenuView) {
            ((FeedMenuView) owner).hideMenu();
        }
    }
}
