/*
 * Passes a checked source's URL and flag straight to ZenTopView's feed controller through
 * openSource, without filtering them first.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * ZenTopView hears a source picked on onboarding and opens it.
 */
public class SourceListenerImpl implements ZenListener {
    private final ZenTopView owner;

    public SourceListenerImpl(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void updateSourceChecked(String url, boolean checked) {
        owner.feedController.openSource(url, checked);
    }
}
