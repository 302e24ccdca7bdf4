/*
 * Turns each RecyclerView scroll callback into a call to onVisibleRangeChanged, giving the first
 * and last visible item positions and the item count. The positions come from a
 * LayoutPositionHelper built lazily per RecyclerView and kept in a weak map.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * A Scroll listener for RecyclerView supporting calculation of visible items range.
 * <p/>
 * A {@link LayoutPositionHelper} is kept for each RecyclerView.
 */
public abstract class VisibleRangeScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * Weak keys let a RecyclerView be collected even though this listener still holds its helper.
     */
    private WeakHashMap<RecyclerView, LayoutPositionHelper> helpers = new WeakHashMap<>();

    protected VisibleRangeScrollListener()
    {
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        LayoutPositionHelper helper = getLayoutHelper(recyclerView);
        onVisibleRangeChanged(recyclerView, dx, dy,
                helper.findFirstVisibleItemPosition(),
                helper.findLastVisibleItemPosition(),
                helper.getItemCount());
    }

    /**
     * Empty by default, so subclasses override only when they need the range.
     */
    public void onVisibleRangeChanged(RecyclerView recyclerView, int dx, int dy, int first, int last, int total) {
        /* To be implemented by children. */
    }

    private LayoutPositionHelper getLayoutHelper(RecyclerView recyclerView)
    {
        LayoutPositionHelper helper = helpers.get(recyclerView);
        if (helper == null)
        {
            // The helper keeps the layout manager current at this moment, so a layout manager set
            // on the view later is not seen by this cached helper.
            helper = new LayoutPositionHelper(recyclerView);
            helpers.put(recyclerView, helper);
        }
        return helper;
    }
}
