/*
 * Relays each feed state change to the top view, which picks its mode again from its own
 * controller field every time.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * ZenTopView hears of the feed controller's state and picks its mode from it.
 */
public class FeedListenerImpl implements ZenListener {
    private final ZenTopView owner;

    public FeedListenerImpl(ZenTopView owner) {
        this.owner = owner;
    }

    @Override
    public void onFeedStateChanged() {
        owner.setModeFromFeedController(owner.feedController);
    }
}
