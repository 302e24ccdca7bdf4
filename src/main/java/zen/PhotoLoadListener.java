/*
 * Puts a loaded bitmap into a photo view that belongs either to a content card or to the video
 * screen. Exactly one of the two fields is set, depending on which constructor was used.
 */
package zen;

import android.graphics.Bitmap;
import android.view.View;

import com.yandex.zenkit.feed.views.ContentCardView;
import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * A loaded photo shows in its view, on a card or on the video screen.
 */
public class PhotoLoadListener implements Ad {
    private final View card;
    private final VideoActivity screen;

    public PhotoLoadListener(ContentCardView card) {
        this.card = card;
        this.screen = null;
    }

    public PhotoLoadListener(VideoActivity screen) {
        this.card = null;
        this.screen = screen;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        // A non-null card selects the card's photo view; otherwise the screen's photo view is
        // used, and setImage skips a null view.
        TextHelper.setImage(card != null ? ContentCardView.getPhotoViewOf((ContentCardView) card) : VideoActivity.getPhotoView(screen), bitmap);
    }
}
