/*
 * States of the web video player, which PlayerController sets and reports to the video screen.
 */
package zen;

/**
 * Where a web video player stands.
 */
public enum PlayerState {
    NOT_INITIED, NOT_STATRED, CUED, BUFFERING, PLAYING, PAUSED, ENDED, ERROR
}
