/*
 * Opens the welcome data's licence URL through FeedController.openUrl, passing the tapped view and
 * the URL as a string.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * Welcome screen licence link: opens the licence page.
 */
public class EulaClickListener implements View.OnClickListener {
    private final ZenTopView owner;

    public EulaClickListener(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Either the welcome data or its URL may be unset, and in both cases the tap does nothing.
        if (owner.welcomeData != null && owner.welcomeData.eulaUrl != null) {
            FeedController.openUrl(v, owner.welcomeData.eulaUrl.toString());
        }
    }
}
