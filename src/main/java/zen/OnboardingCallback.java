/*
 * JS bridge built on the feed's own bridge; when the page reports completion, it reloads the feed
 * first and then switches the top view to feed mode.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;
import com.yandex.zenkit.feed.ZenTopView$MyJSInterface;

/**
 * The JS bridge of the onboarding page: the feed's own bridge; a finished onboarding shows the feed.
 */
public class OnboardingCallback extends ZenTopView$MyJSInterface {
    private final ZenTopView view;

    public OnboardingCallback(ZenTopView owner, byte unused) {
        super(owner, null);
        this.view = owner;
    }

    @Override
    public void doPageComplete() {
        view.feedController.reload();
        view.setMode(ViewMode.FEED);
    }
}
