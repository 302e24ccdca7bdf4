/*
 * Binds each RecipeZap of the given list to one grid cell and passes taps to the
 * OnItemClickListener. The adapter keeps the caller's list itself, so changes to it show once the
 * caller notifies the adapter. Each cell shows a remote picture or, failing that, its category
 * photo.
 */
package com.app.sample.recipe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.sample.recipe.R;
import com.app.sample.recipe.model.RecipeZap;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The explore and games grids: picture, name and short line of each item. */
public class RecipeGridAdapterZap extends RecyclerView.Adapter<RecipeGridAdapterZap.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecipeZap obj, int position);
    }

    private final Context context;
    private final List<RecipeZap> items;
    /**
     * Null until set; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public RecipeGridAdapterZap(Context context, List<RecipeZap> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, duration;

        ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            duration = (TextView) v.findViewById(R.id.duration);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the cell the grid's layout params
        // and leaves attaching to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recipe_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecipeZap item = items.get(position);
        holder.name.setText(item.getName());
        holder.duration.setText(item.getDuration());
        // A remote image goes through Picasso. Otherwise the cell shows the category photo, or
        // resource 0 when there is no category, which leaves no picture. Either way, a recycled
        // cell does not keep the previous item's picture.
        if (!TextUtils.isEmpty(item.getImage()) && item.getImage().startsWith("http")) {
            Picasso.with(context).load(item.getImage()).into(holder.image);
        } else {
            holder.image.setImageResource(item.getCategory() != null ? item.getCategory().getPhoto() : 0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects moves since binding.
                    // It is RecyclerView.NO_POSITION (-1) if the item has been removed meanwhile.
                    onItemClickListener.onItemClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
