/*
 * Adapts a RecyclerView.Adapter to ItemAdapter. Item count, view type and item id are forwarded.
 * The view type count and the free view type are derived by scanning the view type of every item,
 * and getItem returns null.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.ads.R;

import java.util.HashSet;
import java.util.Set;

/**
 * @exclude
 * <p/>
 * Wrapper class for RecyclerView adapters.
 *
 */
public class RecyclerAdapterWrapper implements ItemAdapter
{
    private RecyclerView.Adapter adapter;

    public RecyclerAdapterWrapper(RecyclerView.Adapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount()
    {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int i)
    {
        return adapter.getItemViewType(i);
    }

    /**
     * Counts distinct types actually in use by the current items; an empty adapter gives 0.
     */
    @Override
    public int getViewTypeCount()
    {
        return getViewTypes().size();
    }

    @Override
    public int getFreeViewType()
    {
        // Starts from the value of a resource id and steps up until no item uses the value; for
        // example, if the items use start and start + 1, the result is start + 2.
        int start = R.id.ilm_native_ad;
        Set<Integer> types = getViewTypes();
        while(types.contains(start))
        {
            start++;
        }

        return start;
    }

    @Override
    public Object getItem(int position)
    {
        // not available for recyclerView
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return adapter.getItemId(i);
    }

    /**
     * Walks every position on each call, so the cost grows with the item count.
     */
    private Set<Integer> getViewTypes()
    {
        Set<Integer> viewTypes = new HashSet<>();
        int totalCount = adapter.getItemCount();
        for (int i = 0; i < totalCount; i++)
        {
            viewTypes.add(adapter.getItemViewType(i));
        }

        return viewTypes;
    }
}
