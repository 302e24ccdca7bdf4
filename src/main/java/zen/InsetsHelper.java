/*
 * Holds the views to adjust and the list's own padding; update asks the list to lay itself out
 * again.
 */
package zen;

import android.graphics.Rect;
import android.view.View;

import com.yandex.zenkit.feed.feedlistview.ScrollAwareListView;

/**
 * Keeps the onboarding list clear of the system bars: the list is padded by the insets on top of
 * its own padding, and the background is moved by them.
 */
public class InsetsHelper {
    public final View paddedView;
    public final View marginView;
    public final Rect basePadding;
    public Rect extraInsets = new Rect();

    public InsetsHelper(ScrollAwareListView listView, FeedScrollListener scrollListener, View background) {
        paddedView = listView;
        marginView = background;
        // Captured once at construction, so it keeps the list's padding as it was before any inset
        // is added.
        basePadding = new Rect(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());
    }

    public void update() {
        paddedView.requestLayout();
    }
}
