/*
 * Forwards a finished load to every other finish listener of the owner's controller.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * A refresh that finished: the controller's other finish listeners hear of it (the feed view registers
 * this callback among them too).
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
            // The callback skips itself, because it is on that list too; otherwise it would call
            // itself again without end.
            if (l != this) {
                ((ZenListener) l).onLoadFinished();
            }
        }
    }
}
