package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * A refresh that finished: the controller's finish listeners hear of it.
 */
public class FinishBroadcastCallback implements ZenListener {
    private final FeedView owner;

    public FinishBroadcastCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadFinished() {
        FeedController c = owner.getController();
        for (Object l : c.finishListeners) {
            ((ZenListener) l).onLoadFinished();
        }
    }
}
