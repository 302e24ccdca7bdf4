/*
 * Ties a CardAnimationHost to the FeedView passed in, kept as its owner.
 */
package zen;

import com.yandex.zenkit.feed.FeedView;

/**
 * FeedView's host of card open animations.
 */
public class FeedCardAnimationHost implements CardAnimationHost {
    private final FeedView owner;

    public FeedCardAnimationHost(FeedView owner) {
        this.owner = owner;
    }

}
