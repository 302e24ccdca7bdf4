/*
 * A plain holder: the rects stay null until they are set, and a negative progress means none was
 * given.
 */
package zen;

import android.graphics.Rect;

/**
 * What the host set on the feed before its views exist: insets and the pull-up progress (-1 unset).
 */
public class FeedViewParams {
    public Rect insets;
    public Rect extraInsets;
    public float pullupProgress = -1f;
}
