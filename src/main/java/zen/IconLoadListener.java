/*
 * Puts each loaded bitmap into the owning face's icon view.
 */
package zen;

import android.graphics.Bitmap;

import com.yandex.zenkit.feed.views.FacebookCardFace;

/**
 * A Facebook ad face's loaded icon shows in its view.
 */
public class IconLoadListener implements Ad {
    private final FacebookCardFace owner;

    public IconLoadListener(FacebookCardFace owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        // The request is not checked, so any request this listener is attached to sets the icon.
        TextHelper.setImage(FacebookCardFace.getIconImage(owner), bitmap);
    }
}
