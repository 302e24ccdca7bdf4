/*
 * Every method has a default that does nothing, so an implementer overrides only the callbacks it
 * needs; afterMeasure returns false unless overridden.
 */
package zen;

/**
 * A text view's measuring strategy, and the listener of a card's open animation.
 */
public interface ViewDelegate {
    default boolean afterMeasure() { return false; }
    default void beforeMeasure(int arg0, int arg1) {}
    default void onTextChanged() {}
    default void onAnimationEnd() {}
}
