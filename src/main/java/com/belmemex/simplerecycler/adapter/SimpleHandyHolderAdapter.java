/*
 * Adapter that builds each view holder through a HandyWrapper, lets subclasses adjust the
 * wrapper's settings, and binds items only once the wrapper reports its view inflated. View type
 * 100500 takes its holder from newInsertionViewHolder, and every other type takes it from
 * newViewHolder. onCreateViewHolder stores the wrapper as the item view's tag, and
 * onBindViewHolder reads it back from there, so the two methods depend on each other.
 */
package com.belmemex.simplerecycler.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belmemex.handyholder.HandyHolder;
import com.belmemex.handyholder.HandyWrapper;
import com.belmemex.handyholder.settings.AlreadyBox;

import java.util.List;

public abstract class SimpleHandyHolderAdapter<HOLDER extends RecyclerView.ViewHolder, MODEL>
        extends SimpleInsertsAdapter<HOLDER, MODEL> {

    /**
     * Subclass hook that runs only when the wrapper's settings are not yet initialized, just
     * before init builds the holder.
     */
    protected abstract void onUpdateHandyHolderSettings(AlreadyBox set);

    public SimpleHandyHolderAdapter(@NonNull Context context,
                                    @NonNull List<MODEL> items) {
        super(context, items);
    }

    public SimpleHandyHolderAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // This one-element array lets the anonymous newHolder pass the holder it builds back to
        // this method.
        final RecyclerView.ViewHolder[] viewHolder = new RecyclerView.ViewHolder[1];

        HandyWrapper<SimpleHandyHolderAdapter, RecyclerView.ViewHolder, MODEL> hw =
                new HandyWrapper<SimpleHandyHolderAdapter, RecyclerView.ViewHolder, MODEL>(this, parent) {

            @Override
            public RecyclerView.ViewHolder newHolder(ViewGroup viewGroup) {
                // view type of an insertion item
                if (viewType == 100500) {
                    viewHolder[0] = SimpleHandyHolderAdapter.this.newInsertionViewHolder(viewGroup);
                    return viewHolder[0];
                }
                viewHolder[0] = SimpleHandyHolderAdapter.this.newViewHolder(viewGroup, viewType);
                return viewHolder[0];
            }
        };
        RecyclerView.ViewHolder finalHolder;
        if (hw.set().isAlreadyInited()) {
            // This branch relies on newHolder having already filled the array, and that holder
            // must be a HandyHolder or the cast fails.
            finalHolder = (HandyHolder) viewHolder[0];
            finalHolder.itemView.setTag(hw);
        } else {
            onUpdateHandyHolderSettings(hw.set());
            finalHolder = hw.set().init();
            finalHolder.itemView.setTag(hw);
        }
        return finalHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        HandyWrapper handy = (HandyWrapper) viewHolder.itemView.getTag();
        if (handy.set().mInflated) {
            handy.set().bindItem(viewHolder, get(position), position);
            // When the view is not inflated, both the wrapper bind and the superclass bind are
            // skipped for this call.
            super.onBindViewHolder(viewHolder, position);
        }
    }
}
