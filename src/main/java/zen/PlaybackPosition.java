/*
 * Immutable pair of a playback position and a duration, both held as ints.
 */
package zen;

/**
 * Where a video was left, and how long it is (milliseconds).
 */
public class PlaybackPosition {
    public final int position;
    public final int duration;

    public PlaybackPosition(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }
}
