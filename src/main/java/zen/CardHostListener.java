/*
 * Keeps a reference to its web video card and serves only as a CardAnimationHost.
 */
package zen;

import com.yandex.zenkit.feed.views.WebVideoCardView;

/**
 * The web video card as the inline player's host.
 */
public class CardHostListener implements CardAnimationHost {
    private final WebVideoCardView owner;

    public CardHostListener(WebVideoCardView owner) {
        this.owner = owner;
    }

}
