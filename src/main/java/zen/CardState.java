/*
 * Feedback listeners set these: block sets BLOCKED, and the undos set NORMAL.
 */
package zen;

/**
 * Where an item's card stands: NORMAL until first shown, then SHOWN; ACTIVE while its feedback is
 * open, BLOCKED once its source is blocked.
 */
public enum CardState {
    NORMAL, SHOWN, ACTIVE, BLOCKED
}
