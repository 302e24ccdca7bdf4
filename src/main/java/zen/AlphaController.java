/*
 * Holds an alpha value that apply copies onto the card's root layout, so set alpha first and then
 * call apply.
 */
package zen;

import com.yandex.zenkit.feed.views.ContentCardView;

/**
 * Fades a content card's contents by a progress value (0 hidden, 1 fully shown).
 */
public class AlphaController {
    private final ContentCardView card;
    /**
     * Starts at 1, fully opaque.
     */
    public float alpha = 1f;

    public AlphaController(ContentCardView card) {
        this.card = card;
    }

    public void apply() {
        ContentCardView.getRootLayoutOf(card).setAlpha(alpha);
    }
}
