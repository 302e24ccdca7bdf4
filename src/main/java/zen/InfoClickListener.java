/*
 * On click, opens the licence URL from the onboarding screen's data.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.OnboardingView;

/**
 * The onboarding licence: opens the licence page.
 */
public class InfoClickListener implements View.OnClickListener {
    private final OnboardingView owner;

    public InfoClickListener(OnboardingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        OnboardingData data = OnboardingView.getItemsProvider(owner);
        // Nothing happens until both the data and its licence URL are there.
        if (data != null && data.licenseUrl != null) {
            FeedController.openUrl(v, data.licenseUrl);
        }
    }
}
