/*
 * Image-load callback that puts the bitmap into the similar-article card's photo view;
 * TextHelper.setImage skips the call when the card has no such view.
 */
package zen;

import android.graphics.Bitmap;

import com.yandex.zenkit.feed.views.SimilarCardView;

/**
 * A similar-article card's loaded photo shows in its view.
 */
public class SimilarCardListener implements Ad {
    private final SimilarCardView owner;

    public SimilarCardListener(SimilarCardView owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        TextHelper.setImage(SimilarCardView.getPhotoView(owner), bitmap);
    }
}
