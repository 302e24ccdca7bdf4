/*
 * When the onboarding popup is dismissed, by any means, asks its OnboardingView to refresh its
 * counters through the static refreshCounters helper.
 */
package zen;

import android.widget.PopupWindow;

import com.yandex.zenkit.feed.OnboardingView;

/**
 * The onboarding popup closed: the counters update.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final OnboardingView owner;

    public PopupDismissListener(OnboardingView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        OnboardingView.refreshCounters(owner);
    }
}
