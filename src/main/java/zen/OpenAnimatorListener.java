/*
 * When the open animation ends, marks the animation as opened first, then asks its callback to
 * open the animation's item, passing null as the second argument.
 */
package zen;

import com.yandex.zenkit.feed.anim.CardOpenAnim;

/**
 * When a card's open animation ends, the card counts as opened and its item opens.
 */
public class OpenAnimatorListener implements ViewDelegate {
    private final CardOpenAnim anim;

    public OpenAnimatorListener(CardOpenAnim anim) {
        this.anim = anim;
    }

    @Override
    public void onAnimationEnd() {
        CardOpenAnim.setStateOpened(anim);
        CardOpenAnim.getCallback(anim).openItem(CardOpenAnim.getItem(anim), null);
    }
}
