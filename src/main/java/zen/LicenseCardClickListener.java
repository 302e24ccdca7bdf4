/*
 * Opens the bound item's link when the licence card is clicked.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.views.LicenseCardView;

/**
 * The licence card: opens the licence page.
 */
public class LicenseCardClickListener implements View.OnClickListener {
    private final LicenseCardView owner;
    private final FeedController controller;

    public LicenseCardClickListener(LicenseCardView owner, FeedController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = owner.getItem();
        // Nothing happens without a bound item or without a link.
        if (item != null && item.data.link != null) {
            FeedController.openUrl(v, item.data.link);
        }
    }
}
