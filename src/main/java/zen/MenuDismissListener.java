/*
 * Popup dismiss listener: whenever the feed menu popup closes, for any reason, it calls the static
 * FeedController.onMenuShown with no argument.
 */
package zen;

import android.widget.PopupWindow;

import com.yandex.zenkit.feed.FeedView;

/**
 * The feed menu popup closed: the menu is told.
 */
public class MenuDismissListener implements PopupWindow.OnDismissListener {
    private final FeedView owner;

    public MenuDismissListener(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        FeedController.onMenuShown();
    }
}
