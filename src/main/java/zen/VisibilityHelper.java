/*
 * Holds a visibility state that callers set directly; PARTIAL and FULL both count as visible.
 */
package zen;

/**
 * Whether the feed is on screen.
 */
public class VisibilityHelper {
    public VisibilityState state = VisibilityState.HIDDEN;

    public boolean isVisible() {
        return state != VisibilityState.HIDDEN;
    }
}
