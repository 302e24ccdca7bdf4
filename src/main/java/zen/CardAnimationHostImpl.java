/*
 * Holds its ZenTopView and adds no behaviour beyond being a CardAnimationHost.
 */
package zen;

import com.yandex.zenkit.feed.ZenTopView;

/**
 * ZenTopView's host of card open animations.
 */
public class CardAnimationHostImpl implements CardAnimationHost {
    private final ZenTopView owner;

    public CardAnimationHostImpl(ZenTopView owner) {
        this.owner = owner;
    }

}
