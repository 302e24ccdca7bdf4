/*
 * Click handler on the offline screen: any click calls reload on the top view's feed controller.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * Offline screen: tries loading the feed again.
 */
public class OfflineClickListener implements View.OnClickListener {
    private final ZenTopView owner;

    public OfflineClickListener(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.feedController.reload();
    }
}
