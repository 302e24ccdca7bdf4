/*
 * Each time any view in its tree scrolls, calls updateParallax on the given ParallaxImageView so
 * the photo shifts along with the feed.
 */
package zen;

import android.view.ViewTreeObserver;

import com.yandex.zenkit.feed.views.ParallaxImageView;

/**
 * Moves a card photo as the feed scrolls.
 */
public class ParallaxScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final ParallaxImageView owner;

    public ParallaxScrollListener(ParallaxImageView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        owner.updateParallax();
    }
}
