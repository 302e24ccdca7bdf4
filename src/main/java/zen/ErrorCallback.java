/*
 * As a ZenListener, answers every load-state change, not only failures, by asking the owning
 * FeedView to update its state.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * A failed load: FeedView shows the error on its status button.
 */
public class ErrorCallback implements ZenListener {
    private final FeedView owner;

    public ErrorCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadStateChanged() {
        owner.updateState();
    }
}
