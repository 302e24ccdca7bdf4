/*
 * update slides the list by the unpulled share of the view's height, then refreshes the counters.
 */
package zen;

import com.yandex.zenkit.feed.OnboardingView;

/**
 * Moves the onboarding list with the pull-up progress and refreshes its counters.
 */
public class CounterHelperImpl extends CounterHelper {
    private final OnboardingView view;

    public CounterHelperImpl(OnboardingView view) {
        this.view = view;
    }

    @Override
    public void update() {
        // Example: with a height of 1000, progress 0.25 gives a translationY of 750, progress 1
        // gives 0, and progress 0 gives the full 1000.
        view.setListTranslationY((1f - progress) * view.getHeight());
        OnboardingView.refreshCounters(view);
    }
}
