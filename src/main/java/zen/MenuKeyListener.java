/*
 * Key listener on the feed menu that closes it when Back or Menu is released and consumes that
 * event, leaving every other key to the view.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * The menu key or Back closes the feed menu.
 */
public class MenuKeyListener implements View.OnKeyListener {
    private final FeedMenuView owner;

    public MenuKeyListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        // Only ACTION_UP matches, so the key-down of the same press returns false and passes on.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_MENU) && event.getAction() == android.view.KeyEvent.ACTION_UP) {
            owner.hideMenu();
            return true;
        }
        return false;
    }
}
