/*
 * A Runnable, meant to be posted with a delay, that animates the owning source tile's selection
 * away.
 */
package zen;

import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * Hides a source tile's selection after its delay.
 */
public class HideSelectionRunnable implements Runnable {
    private final OnboardingSourceView owner;

    public HideSelectionRunnable(OnboardingSourceView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.animateSelection(false);
    }
}
