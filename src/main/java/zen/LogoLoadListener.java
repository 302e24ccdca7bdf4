/*
 * Image-load callback for a domain logo; each constructor fills exactly one of the two targets and
 * leaves the other null.
 */
package zen;

import android.graphics.Bitmap;
import android.view.View;

import com.yandex.zenkit.feed.views.ContentCardView;
import com.yandex.zenkit.webBrowser.VideoActivity;

/**
 * A loaded domain logo shows in its view, on a card or on the video screen.
 */
public class LogoLoadListener implements Ad {
    private final View card;
    private final VideoActivity screen;

    public LogoLoadListener(ContentCardView card) {
        this.card = card;
        this.screen = null;
    }

    public LogoLoadListener(VideoActivity screen) {
        this.card = null;
        this.screen = screen;
    }

    @Override
    public void onImageLoaded(ImageRequest request, Bitmap bitmap) {
        // A non-null card picks that card's logo view; otherwise the bitmap goes to the video
        // screen's domain logo.
        TextHelper.setImage(card != null ? ContentCardView.getLogoViewOf((ContentCardView) card) : VideoActivity.getDomainLogo(screen), bitmap);
    }
}
