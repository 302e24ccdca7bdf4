/*
 * Any loaded menu icon rebinds the whole owning menu; the request and bitmap are not otherwise
 * used.
 */
package zen;

import android.graphics.Bitmap;

import com.yandex.zenkit.feed.FeedMenuView;

/**
 * A menu item's loaded icon: the menu redraws.
 */
public class ItemImageCallback implements ZenListener {
    private final FeedMenuView owner;

    public ItemImageCallback(FeedMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        FeedMenuView.bindMenu(owner);
    }
}
