/*
 * A tap reloads through the owner's feed controller, which is read at tap time.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * Error screen: tries loading the feed again.
 */
public class ErrorClickListener implements View.OnClickListener {
    private final ZenTopView owner;

    public ErrorClickListener(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.feedController.reload();
    }
}
