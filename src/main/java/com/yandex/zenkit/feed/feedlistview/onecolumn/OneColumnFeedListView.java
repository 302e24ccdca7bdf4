/*
 * Implements the single-column feed list on top of ScrollAwareListView, keeping headers and
 * footers in its own lists that are passed to OneColumnAdapter instead of using ListView's header
 * support. Programmatic scrolls go through scrollToPosition, which either posts a
 * SelectionRunnable when the view is shown or defers the scroll to a global-layout listener.
 * Helper runnables reach the base ListView selection through the static accessors. A pull-down
 * overscroll effect is split over onInterceptTouchEvent, overScrollBy and onTouchEvent, which
 * share state in OverscrollController: a down event starts tracking, overscroll deltas grow the
 * distance and transform the rows, and a release or a scroll away from the top animates them back
 * and reports the result.
 */
package com.yandex.zenkit.feed.feedlistview.onecolumn;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.yandex.zenkit.R;
import com.yandex.zenkit.feed.feedlistview.FeedListView;
import com.yandex.zenkit.feed.feedlistview.ScrollAwareListView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import zen.Ad;
import zen.FeedController;
import zen.FeedAdapter;
import zen.FeedScrollListener;
import zen.FeedTrace;
import zen.JumpToTopRunnable;
import zen.OneColumnAdapter;
import zen.OverscrollController;
import zen.OverscrollListener;
import zen.PendingLayoutListener;
import zen.ScrollToTopRunnable;
import zen.SelectionRunnable;

public class OneColumnFeedListView extends ScrollAwareListView implements FeedListView {
    /**
     * Null until createAndSetAdapter; each method that reads it checks for null first.
     */
    @CheckForNull
    private OneColumnAdapter adapter;
    /**
     * Header and footer views in insertion order, handed to the adapter when it is created;
     * getHeaderViewsCount reports this list, not ListView's headers.
     */
    private final List<View> headerViews;
    private final List<View> footerViews;
    private OverscrollController overscrollController;
    /**
     * Set by setPadding when the top padding changes and cleared on the next layoutChildren pass,
     * together with scrollToTopPending.
     */
    private boolean paddingChanged;
    private boolean scrollToTopPending;
    private Runnable scrollToTopRunnable;
    /**
     * At most one pending deferred scroll; removeLayoutListener unregisters it before a new one
     * replaces it or the view detaches.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public OneColumnFeedListView(Context context) {
        super(context);
        this.scrollToTopRunnable = new ScrollToTopRunnable(this);
        this.headerViews = new ArrayList<>();
        this.footerViews = new ArrayList<>();
        init();
    }

    public OneColumnFeedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollToTopRunnable = new ScrollToTopRunnable(this);
        this.headerViews = new ArrayList<>();
        this.footerViews = new ArrayList<>();
        init();
    }

    public OneColumnFeedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.scrollToTopRunnable = new ScrollToTopRunnable(this);
        this.headerViews = new ArrayList<>();
        this.footerViews = new ArrayList<>();
        init();
    }

    private void init() {
        this.overscrollController = new OverscrollController(this);
    }

    private void scrollToPosition(int position, int offset, Runnable action) {
        // Only a jump to position 0 with offset 0 arms the padding check in layoutChildren.
        this.scrollToTopPending = position == 0 && offset == 0;
        if (isShown()) {
            // When visible, the selection is applied on a later turn of the UI thread; otherwise
            // it waits for the next global layout.
            post(new SelectionRunnable(this, position, offset, action));
            return;
        }
        // Drops a still-pending earlier request so only the latest target is applied.
        removeLayoutListener();
        this.layoutListener = new PendingLayoutListener(this, position, offset, action);
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public static void detachLayoutListener(OneColumnFeedListView view) {
        view.removeLayoutListener();
    }

    // Lets helper classes bypass the overridden setSelectionFromTop.
    public static void applySelectionFromTop(OneColumnFeedListView view, int position, int offset) {
        view.superSetSelectionFromTop(position, offset);
    }

    public static void forceSelectionFromTop(OneColumnFeedListView view, int position, int offset) {
        view.superSetSelectionFromTop(position, offset);
    }

    /**
     * Refreshes the adapter after a header or footer change; before an adapter exists the change
     * is only recorded in the lists. Returns true in every case.
     */
    private boolean notifyAdapterChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        return true;
    }

    private void removeLayoutListener() {
        if (this.layoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
            this.layoutListener = null;
        }
    }

    @Override
    public void addFooterView(View v) {
        this.footerViews.add(v);
        notifyAdapterChanged();
    }

    @Override
    public void addFooterView(View v, Object useless, boolean selectable) {
        addFooterView(v);
    }

    @Override
    public void addHeaderView(View v) {
        this.headerViews.add(v);
        notifyAdapterChanged();
    }

    @Override
    public void addHeaderView(View v, Object useless, boolean selectable) {
        addHeaderView(v);
    }

    @Override
    public void applyPullupProgress(float progress) {
        if (this.adapter != null) {
            OneColumnAdapter oneColumnAdapter = this.adapter;
            oneColumnAdapter.pullupController.setProgress(progress);
        }
    }

    @Override
    public FeedAdapter createAndSetAdapter(Context context, FeedController cardContext) {
        this.adapter = new OneColumnAdapter(context, cardContext, this.headerViews, this.footerViews);
        super.setAdapter(this.adapter);
        return this.adapter;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getHeaderViewsCount() {
        return this.headerViews.size();
    }

    @Override
    public int getItemCount() {
        // Returns 0 before an adapter is set.
        return this.adapter == null ? 0 : this.adapter.getCount();
    }

    @Override
    public void jumpToTop() {
        // Requests a layout, then posts JumpToTopRunnable to run on a later turn of the UI thread.
        requestLayout();
        post(new JumpToTopRunnable(this));
    }

    @Override
    protected void layoutChildren() {
        FeedTrace.beginSection("ListView.layoutChildren");
        // When a scroll to the very top is pending and the top padding changed since the last
        // pass, re-selects row 0 before the base layout runs, so the top position is applied
        // against the new padding.
        if (this.scrollToTopPending && this.paddingChanged) {
            setSelection(0);
        }
        // Every layout pass consumes both flags, so the check covers only the first layout after
        // the request.
        this.scrollToTopPending = false;
        this.paddingChanged = false;
        super.layoutChildren();
        FeedTrace.endSection("ListView.layoutChildren");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters any pending deferred scroll so it cannot fire after the view leaves the
        // window.
        removeLayoutListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        OverscrollController overscrollController = this.overscrollController;
        Resources resources = getResources();
        // Overscroll tuning is read only here, so these values are set only when the view is
        // inflated from XML; the overscroll math below depends on them.
        overscrollController.threshold = resources.getDimension(R.dimen.zen_overscroll_threshold);
        overscrollController.resilience = resources.getInteger(R.integer.zen_overscroll_resilience);
        overscrollController.compression = resources.getInteger(R.integer.zen_overscroll_compression);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        OverscrollController overscrollController = this.overscrollController;
        // ACTION_DOWN (0) starts tracking, which lets overScrollBy accumulate a pull.
        if (ev.getAction() == 0) {
            overscrollController.tracking = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        OverscrollController overscrollController = this.overscrollController;
        // Action 1 is ACTION_UP and 2 is ACTION_MOVE; a move ends the pull only when overscroll is
        // possible and the list has left the top.
        boolean up = ev.getAction() == 1;
        boolean pulling = ev.getAction() == 2 && overscrollController.canOverscroll() && !overscrollController.listView.scrolledToTop();
        boolean beyondThreshold = overscrollController.overscrollDistance > overscrollController.threshold;
        if (up || pulling) {
            overscrollController.tracking = false;
            if (overscrollController.canOverscroll()) {
                // Only a release past the threshold counts as expand; a short release or a move
                // that ends the pull does not. The chosen animator listener is attached to the
                // reset animation.
                boolean expand = up && beyondThreshold;
                overscrollController.overscrollDistance = 0.0f;
                overscrollController.listener.onOverscrollFinished(expand);
                AnimatorListenerAdapter listener = expand ? overscrollController.actionBarAnimator : overscrollController.bottomBarAnimator;
                AnimatorSet set = new AnimatorSet();
                // Animates every child back to translation 0 and scale 1 over 200 ms.
                for (int i = 0; i < overscrollController.listView.getChildCount(); i++) {
                    ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(overscrollController.listView.getChildAt(i), "translationY", new float[]{0.0f});
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(overscrollController.listView.getChildAt(i), "scaleX", new float[]{1.0f});
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(overscrollController.listView.getChildAt(i), "scaleY", new float[]{1.0f});
                    set.playTogether(translationAnimator, scaleXAnimator, scaleYAnimator);
                }
                set.addListener(listener);
                set.setDuration(200);
                set.start();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        OverscrollController overscrollController = this.overscrollController;
        // Only negative deltas (the finger dragging down) while tracking build the overscroll; the
        // first one, at distance 0, reports the start.
        if (overscrollController.tracking && deltaY < 0) {
            if (overscrollController.overscrollDistance == 0.0f) {
                overscrollController.listener.onOverscrollStarted();
            }
            // Example: threshold 100, resilience 4, compression 10 and a distance of 50 give
            // progress 0.5, translation sqrt(50 * 100 / 4) ≈ 35.4 px and scale 1 - 10 * 0.5 / 100
            // = 0.95.
            overscrollController.overscrollDistance -= (float) deltaY;
            float progress = overscrollController.overscrollDistance / overscrollController.threshold;
            float translation = (float) Math.sqrt((double) ((overscrollController.overscrollDistance * overscrollController.threshold) / overscrollController.resilience));
            float scale = 1.0f - ((((float) overscrollController.compression) * progress) / 100.0f);
            // Starts at the header count, so child indexes below it are left untransformed.
            for (int i = overscrollController.listView.getHeaderViewsCount(); i < overscrollController.listView.getChildCount(); i++) {
                View child = overscrollController.listView.getChildAt(i);
                child.setTranslationY(translation);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            overscrollController.listener.onOverscroll(progress, translation);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean removeFooterView(View v) {
        if (!this.footerViews.remove(v)) {
            return false;
        }
        notifyAdapterChanged();
        return true;
    }

    @Override
    public boolean removeHeaderView(View v) {
        if (!this.headerViews.remove(v)) {
            return false;
        }
        notifyAdapterChanged();
        return true;
    }

    @Override
    public boolean scrolledToTop() {
        return getScrollFromTop() == 0;
    }

    @Override
    public void setOverscrollListener(OverscrollListener listener) {
        OverscrollController overscrollController = this.overscrollController;
        overscrollController.listener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Only a change of top padding flags the layout pass; the other sides pass straight
        // through.
        if (top != getPaddingTop()) {
            this.paddingChanged = true;
        }
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setScrollListener(Ad scrollListener) {
        // Goes through the overridden setOnScrollListener, so the wrapper is only stored and the
        // ScrollTracker stays installed; null clears the stored listener.
        if (scrollListener == null) {
            setOnScrollListener(null);
        } else {
            setOnScrollListener(new FeedScrollListener(this, scrollListener));
        }
    }

    @Override
    public void setSelectionFromTop(int position, int offset) {
        // No selection is applied immediately; scrollToPosition schedules it.
        scrollToPosition(position, offset, null);
    }

    @Override
    public void smoothScrollToTop() {
        // Example: first visible 10 selects row 3 and then runs scrollToTopRunnable, and first
        // visible 2 selects row 2; scrollToTopPending is set only when the first visible row is
        // already 0.
        scrollToPosition(Math.min(3, getFirstVisiblePosition()), 0, this.scrollToTopRunnable);
    }

    private void superSetSelectionFromTop(int position, int offset) {
        // Reaches the base ListView selection, skipping the deferred override above.
        super.setSelectionFromTop(position, offset);
    }
}
