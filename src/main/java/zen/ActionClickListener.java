/*
 * Asks the feed controller of its onboarding view to reload when the button is tapped.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.OnboardingView;

/**
 * The onboarding screen's main button: the feed loads with the picked sources.
 */
public class ActionClickListener implements View.OnClickListener {
    private final OnboardingView owner;

    public ActionClickListener(OnboardingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FeedController c = OnboardingView.getFeedController(owner);
        // The view may not have a controller yet; the tap then does nothing.
        if (c != null) {
            c.reload();
        }
    }
}
