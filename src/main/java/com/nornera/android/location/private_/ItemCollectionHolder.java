/*
 * Wraps a collection of MobileNetworkInfo items behind the ItemCollection interface and hands back
 * the same reference it was given.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.ItemCollection;

import java.util.Collection;

public class ItemCollectionHolder implements ItemCollection
{

    private Collection<MobileNetworkInfo> items;

    public ItemCollectionHolder(Collection<MobileNetworkInfo> items){
        this.items = items;
    }

    public Collection<MobileNetworkInfo> getItems()
    {
        return items;
    }
}
