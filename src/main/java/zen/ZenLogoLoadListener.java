/*
 * When the image loader delivers the bitmap, it is placed into the owning card's zen logo view
 * through TextHelper.setImage. The request itself is not read.
 */
package zen;

import android.graphics.Bitmap;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * A card's loaded zen logo shows in its view.
 */
public class ZenLogoLoadListener implements Ad {
    private final ContentCardView owner;

    public ZenLogoLoadListener(ContentCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        TextHelper.setImage(ContentCardView.getZenLogoViewOf(owner), bitmap);
    }
}
