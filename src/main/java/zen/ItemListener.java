/*
 * Wraps the onboarding screen as a CardAnimationHost and adds no methods of its own.
 */
package zen;

import com.yandex.zenkit.feed.OnboardingView;

/**
 * The onboarding screen as a host of the controller.
 */
public class ItemListener implements CardAnimationHost {
    private final OnboardingView owner;

    public ItemListener(OnboardingView owner) {
        this.owner = owner;
    }

}
