package com.nornera.android.ads.private_;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Helper class that abstracts clients from specific nuances of {@link android.support.v7.widget.RecyclerView.LayoutManager} implementations,
 * providing a common interface for all of them.
 * <p/>
 * Common operation such as finding the first and last visible items are supported,
 * as well as getting the total number of items.
 */
class LayoutPositionHelper
{

    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    LayoutPositionHelper(RecyclerView recyclerView)
    {
        if (recyclerView == null)
        {
            // Fails fast instead of failing later on the first layout query.
            throw new NullPointerException("Recycler View is null");
        }

        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    /**
     * Returns the total number of items of the Recycler View's layout manager. Fallbacks to 0 if there is no
     * layout manager attached.
     *
     * @return the number of items
     */
    int getItemCount()
    {
        // Unlike the find methods, this tolerates a missing layout manager.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * The item position of the first visible/displayed item.
     *
     * @return the item position.
     */
    int findFirstVisibleItemPosition()
    {
        // Throws if no layout manager is attached. Returns NO_POSITION when no child overlaps the
        // padded area.
        View child = findVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * The item position of the last visible/displayed item.
     *
     * @return the item position.
     */
    int findLastVisibleItemPosition()
    {
        // Searches from the last child down to index 0; toIndex -1 is exclusive.
        View child = findVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    /**
     * Finds the view of a visible child in the given index range.
     *
     * @param fromIndex               The inclusive child index where the search starts.
     * @param toIndex                 The exclusive child index where the search ends.
     * @param completelyVisible       Whether the child must be visible in the entire viewport area or only partially.
     * @param acceptPartiallyVisible  Return a partially visible child if a completely visible one has not been found.
     * @return A visible child in the provided range, or null.
     */
    private View findVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible)
    {
        // Initialize the helper.
        OrientationHelper helper;
        // Vertical when the manager scrolls vertically, otherwise horizontal, even if it scrolls
        // neither way.
        if (layoutManager.canScrollVertically())
        {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        else
        {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        // Initialize boundaries.
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();

        // Go backwards when toIndex is less than fromIndex.
        int next = toIndex > fromIndex ? 1 : -1;

        // Assume no visible partial child.
        View partiallyVisible = null;

        // Seek through.
        for (int i = fromIndex; i != toIndex; i += next)
        {
            // Extract cursor info.
            View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);

            // At least partially visible.
            if (childStart < end && childEnd > start)
            {
                // Set partial view if any.
                if (completelyVisible && (childStart < start || childEnd > end))
                {
                    if (acceptPartiallyVisible)
                    {
                        // Keeps the first partial child in search order, nearest to fromIndex.
                        if (partiallyVisible == null)
                        {
                            partiallyVisible = child;
                        }
                    }
                }
                else
                {
                    return child;
                }
            }
        }

        // Return the partial if available.
        return partiallyVisible;
    }
}
