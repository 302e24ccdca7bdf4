/*
 * Flips the selected flag of the onboarding source data tagged on the clicked view and, if that
 * view is an OnboardingSourceView, animates it to the new state. Views without data are ignored.
 */
package zen;

import android.view.View;

import com.yandex.zenkit.feed.OnboardingSourceView;
import com.yandex.zenkit.feed.OnboardingView;

/**
 * A source tile of the onboarding list: toggles it.
 */
public class SelectClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        OnboardingSourceData data = OnboardingView.getTagItem(v);
        if (data != null) {
            data.selected = !data.selected;
            if (v instanceof OnboardingSourceView) {
                ((OnboardingSourceView) v).animateSelection(data.selected);
            }
        }
    }
}
