/*
 * Binds ads held as parallel lists to recycled item views. Position i in every list describes the
 * same ad. getItemCount follows titles, so the other lists must be at least as long or binding
 * throws. The view holder type comes from TestRecyclerAdapterPersona and wraps the inflated item
 * layout.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The ad wall's list from plain lists (title, image, description, rating, link, impression link),
 * read by index; a click opens the ad's link.
 */
public class TestRecyclerAdapter extends RecyclerView.Adapter<TestRecyclerAdapterPersona.ViewHolder> {

    private final Context context;
    private final List<String> titles, images, descriptions, ratings, links, impressions;

    public TestRecyclerAdapter(Context context, List<String> titles, List<String> images, List<String> descriptions,
                               List<String> ratings, List<String> links, List<String> impressions) {
        this.context = context;
        this.titles = titles;
        this.images = images;
        this.descriptions = descriptions;
        this.ratings = ratings;
        this.links = links;
        this.impressions = impressions;
    }

    @Override
    public TestRecyclerAdapterPersona.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TestRecyclerAdapterPersona.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(TestRecyclerAdapterPersona.ViewHolder holder, int position) {
        // Picasso loads asynchronously and cancels any earlier load into the same recycled image
        // view.
        Picasso.with(context).load(images.get(position)).into(holder.getBackgroundImage());
        holder.getTextView().setText(titles.get(position));
        holder.getTextViewDesc().setText(descriptions.get(position));
        // A rating that is not a number hides the bar; "4.5" shows four and a half, while "" or
        // "n/a" makes parseFloat throw and hides it.
        try {
            holder.getRating().setRating(Float.parseFloat(ratings.get(position)));
        } catch (NumberFormatException e) {
            holder.getRating().setVisibility(View.GONE);
        }
        // A final copy, so the listener opens this position's link. The listener is set on every
        // bind, so a recycled view never opens an earlier ad. If no app handles the link,
        // startActivity throws ActivityNotFoundException.
        final String link = links.get(position);
        holder.getAnuncio().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        holder.getBackgroundImage().reuse();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
