/*
 * Adapts a BaseAdapter to ItemAdapter by forwarding each call to it. The one derived value is the
 * free view type, which is the adapter's view type count.
 */
package com.nornera.android.ads.private_;

import android.widget.BaseAdapter;

/**
 * @exclude
 * <p/>
 * Wrapper class for classic list view adapters.
 *
 */
public class ListAdapterWrapper implements ItemAdapter
{
    private BaseAdapter adapter;

    public ListAdapterWrapper(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount()
    {
        return adapter.getCount();
    }

    @Override
    public int getItemViewType(int i)
    {
        return adapter.getItemViewType(i);
    }

    @Override
    public int getViewTypeCount()
    {
        return adapter.getViewTypeCount();
    }

    /**
     * BaseAdapter view types run from 0 to count - 1, so the count is the first unused value; for
     * example, with types 0, 1 and 2 this returns 3.
     */
    @Override
    public int getFreeViewType()
    {
        return adapter.getViewTypeCount();
    }

    @Override
    public Object getItem(int position)
    {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int i)
    {
        return adapter.getItemId(i);
    }
}
