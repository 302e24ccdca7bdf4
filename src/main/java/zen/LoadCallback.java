/*
 * On every load state change, the owning feed view refreshes its state display.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * Each load step: FeedView shows it on its status button.
 */
public class LoadCallback implements ZenListener {
    private final FeedView owner;

    public LoadCallback(FeedView owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadStateChanged() {
        owner.updateState();
    }
}
