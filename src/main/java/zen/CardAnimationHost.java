package zen;

/**
 * Marks what hosts or drives a card's open animation.
 */
public interface CardAnimationHost {
}
