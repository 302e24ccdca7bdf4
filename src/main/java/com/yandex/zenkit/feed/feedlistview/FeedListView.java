/*
 * Defines the list operations the feed needs from its scrolling view, so feed code can drive the
 * list through one interface: header and footer management, adapter creation, position and scroll
 * queries, overscroll and pull-up hooks, and programmatic scrolling. OneColumnFeedListView
 * implements it with a column count of 1, keeping headers and footers in its own adapter rather
 * than in ListView's.
 */
package com.yandex.zenkit.feed.feedlistview;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import zen.Ad;
import zen.FeedController;
import zen.FeedAdapter;
import zen.OverscrollListener;

public interface FeedListView {
    void addFooterView(View view);

    void addFooterView(View view, Object obj, boolean selectable);

    void addHeaderView(View view);

    void addHeaderView(View view, Object obj, boolean selectable);

    void applyPullupProgress(float progress);

    /**
     * Builds the adapter for the given controller, installs it on the view and returns it, so
     * callers need no separate setAdapter call.
     */
    FeedAdapter createAndSetAdapter(Context context, FeedController cardContext);

    View getChildAt(int index);

    int getChildCount();

    int getColumnCount();

    int getFirstVisiblePosition();

    int getHeaderViewsCount();

    int getItemCount();

    int getLastVisiblePosition();

    int getScrollFromTop();

    boolean isShown();

    void jumpToTop();

    boolean post(Runnable runnable);

    boolean removeFooterView(View view);

    boolean removeHeaderView(View view);

    boolean scrolledToTop();

    void setOverscrollListener(OverscrollListener overscrollListener);

    void setPadding(int left, int top, int right, int bottom);

    void setRecyclerListener(AbsListView.RecyclerListener recyclerListener);

    void setScrollListener(Ad scrollListener);

    void setSelection(int position);

    void setSelectionFromTop(int position, int offset);

    void setTranslationY(float translationY);

    void smoothScrollToPosition(int position);

    void smoothScrollToPositionFromTop(int position, int offset);

    void smoothScrollToTop();
}
