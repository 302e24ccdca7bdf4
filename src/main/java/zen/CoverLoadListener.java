/*
 * When an image request finishes, puts the bitmap into the owning Facebook face's cover view
 * through TextHelper.setImage, without checking the request.
 */
package zen;

import android.graphics.Bitmap;

import com.yandex.zenkit.feed.views.FacebookCardFace;

/**
 * A Facebook ad face's loaded cover shows in its view.
 */
public class CoverLoadListener implements Ad {
    private final FacebookCardFace owner;

    public CoverLoadListener(FacebookCardFace owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        TextHelper.setImage(FacebookCardFace.getCoverImage(owner), bitmap);
    }
}
