/*
 * Holds fields and one check only: the tuning values start at zero until assigned, and the
 * listener starts null, which keeps canOverscroll false until one is set.
 */
package zen;

import android.animation.AnimatorListenerAdapter;

import com.yandex.zenkit.feed.feedlistview.FeedListView;

/**
 * The state of a pull past the top of the feed list, which OneColumnFeedListView drives: whether a
 * gesture is tracked, how far it pulled, and the pull's tuning (threshold, resilience, compression).
 */
public class OverscrollController {
    public final FeedListView listView;
    public OverscrollListener listener;
    public boolean tracking;
    public float overscrollDistance;
    public float threshold;
    public int resilience;
    public int compression;
    /** Told when the rows spring back after a pull that expands or one that does not. */
    public final AnimatorListenerAdapter actionBarAnimator = new AnimatorListenerAdapter() { };
    public final AnimatorListenerAdapter bottomBarAnimator = new AnimatorListenerAdapter() { };

    public OverscrollController(FeedListView listView) {
        this.listView = listView;
    }

    /** A pull counts only with a listener and the list at its top. */
    public boolean canOverscroll() {
        // scrolledToTop is asked on every call, so a list scrolled away from the top stops
        // allowing pulls at once.
        return listener != null && listView.scrolledToTop();
    }
}
