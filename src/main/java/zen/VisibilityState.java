/*
 * Ordered from none to all; VisibilityHelper treats every value except HIDDEN as visible.
 */
package zen;

/**
 * How much of a card, or of the feed, is on screen.
 */
public enum VisibilityState {
    HIDDEN, PARTIAL, FULL
}
