/*
 * Before each draw, checks whether ZenTopView is shown. The first time it is, it marks the view
 * opened and removes itself, so markOpened runs only once.
 */
package zen;

import android.view.ViewTreeObserver;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * Marks ZenTopView opened the first time it is drawn.
 */
public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ZenTopView owner;

    public PreDrawListener(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        if (owner.isShown()) {
            owner.markOpened();
            owner.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Returning true lets every draw proceed.
        return true;
    }
}
