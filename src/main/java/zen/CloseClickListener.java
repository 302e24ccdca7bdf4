/*
 * A tap on the view it is set on dismisses the owning onboarding view, with no state checks first.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.OnboardingView;

/**
 * The onboarding screen's close button.
 */
public class CloseClickListener implements View.OnClickListener {
    private final OnboardingView owner;

    public CloseClickListener(OnboardingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
