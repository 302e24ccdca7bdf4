/*
 * Each time its view tree finishes a global layout pass, calls updateParallax on the given
 * ParallaxImageView so the photo's offset matches the new layout.
 */
package zen;

import android.view.ViewTreeObserver;

import com.yandex.zenkit.feed.views.ParallaxImageView;

/**
 * Places a card photo once the feed is laid out.
 */
public class ParallaxLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ParallaxImageView owner;

    public ParallaxLayoutListener(ParallaxImageView owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        owner.updateParallax();
    }
}
