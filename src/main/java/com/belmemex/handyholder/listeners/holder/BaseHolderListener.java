/*
 * Lifecycle hooks for a holder: setting it up with its view, finishing asynchronous inflation,
 * binding the item, and calls just before and after binding.
 */
package com.belmemex.handyholder.listeners.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface BaseHolderListener<ADAPTER extends RecyclerView.Adapter,
        HOLDER extends RecyclerView.ViewHolder, MODEL> {

    void onInit(HOLDER viewHolder, View view);

    void onAsyncInflateFinished(ADAPTER adapter, HOLDER viewHolder, int itemId);

    void onBind(MODEL item, int itemId);

    void beforeBind(ADAPTER adapter, HOLDER viewHolder, MODEL item, int itemId);

    void afterBind(ADAPTER adapter, HOLDER viewHolder, MODEL item, int itemId);

}
