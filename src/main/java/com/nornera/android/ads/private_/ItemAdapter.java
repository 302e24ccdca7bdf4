package com.nornera.android.ads.private_;

/**
 * @exclude
 * <p/>
 * Adapters for list items.
 */
public interface ItemAdapter
{

    int getItemCount();

    int getItemViewType(int i);

    int getViewTypeCount();

    long getItemId(int i);

    /**
     * A view type value not used by any current item, for inserted ad items.
     */
    int getFreeViewType();

    Object getItem(int position);

}
