/*
 * Bound to one ZenTopView: each feed state change makes the view set its mode again from its own
 * feedController field.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * ZenTopView's ads state listener: a state change re-picks the mode.
 */
public class AdsListenerImpl implements ZenListener {
    private final ZenTopView owner;

    public AdsListenerImpl(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onFeedStateChanged() {
        owner.setModeFromFeedController(owner.feedController);
    }
}
