/*
 * Stores the state of the "show images" switch in the global Zen config each time it changes.
 */
package zen;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * The menu switch "show images".
 */
public class ImagesListener implements ZenListener {
    private final FeedMenuView owner;

    public ImagesListener(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        com.yandex.zenkit.Zen.getConfig().updateEnableImages(checked);
    }
}
