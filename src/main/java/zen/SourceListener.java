/*
 * Animates an onboarding source tile to the checked state it is told of; the source id is never
 * looked at.
 */
package zen;

import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * A source tile hears its source was picked elsewhere.
 */
public class SourceListener implements ZenListener {
    private final OnboardingSourceView owner;

    public SourceListener(OnboardingSourceView owner) {
        this.owner = owner;
    }

    @Override
    public void updateSourceChecked(String id, boolean checked) {
        owner.animateSelection(checked);
    }
}
