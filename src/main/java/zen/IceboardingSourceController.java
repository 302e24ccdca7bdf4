/*
 * Adds nothing to its parent: the constructor only forwards the view and the controller, so these
 * tiles behave as the onboarding ones do.
 */
package zen;

import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * Loads the icon of a source tile of the in-feed source picker from its card URL: the same work as the
 * onboarding screen's tiles.
 */
public class IceboardingSourceController extends OnboardingSourceController {

    public IceboardingSourceController(OnboardingSourceView view, FeedController controller) {
        super(view, controller);
    }
}
