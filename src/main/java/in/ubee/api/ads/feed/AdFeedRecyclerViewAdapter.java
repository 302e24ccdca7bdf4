/*
 * Abstract RecyclerView adapter that pages ads through an AdFeedManager, which owns the item list
 * and count. The manager's page-loaded and error callbacks are relayed to an optional
 * AdFeedListener, and a page load also notifies the inserted range so the list grows. Subclasses
 * build holders with createAdViewHolder. Each holder remembers its bound position, so an ad click
 * can be resolved back to its Ad and offered to the feed listener, which may cancel the default
 * handling.
 */
package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdContent;

/**
 * A RecyclerViewAdapter that manages loading and binding a collection of {@link Ad} objects.
 */
public abstract class AdFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdFeedInterface {

    private final AdFeedManager mAdFeedManager;

    /**
     * Optional; while null, page, error and click events are not relayed.
     */
    private AdFeedListener mAdFeedListener;

    /**
     * Create an AdFeedRecyclerViewAdapter object.
     *
     * @param context the context to use
     * @param type    the kind of ad to load
     */
    public AdFeedRecyclerViewAdapter(Context context, AdType type) {
        // Defaults to 10 items per page.
        this(context, type, 10);
    }

    /**
     * Create an AdFeedRecyclerViewAdapter object.
     *
     * @param context             the context to use
     * @param type                the kind of ad to load
     * @param itemsPerLoadPageMax the number of items that should be on each page
     */
    public AdFeedRecyclerViewAdapter(Context context, AdType type, int itemsPerLoadPageMax) {
        mAdFeedManager = new AdFeedManager(context, type, itemsPerLoadPageMax);
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageIndex, int itemsReceived) {
                if (mAdFeedListener != null)
                    mAdFeedListener.onPageLoaded(pageIndex, itemsReceived);
                // Assumes the new items were appended at the end, for example count 30 with 10
                // received inserts positions 20 to 29.
                notifyItemRangeInserted(mAdFeedManager.getCount() - itemsReceived, itemsReceived);
            }

            @Override
            public void onAdError(AdError adError) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onAdError(adError);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAdFeedManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only positions within the manager's count are cast to RecyclerAdViewHolder and bound;
        // any other position is left untouched.
        if (position < mAdFeedManager.getCount()) {
            AdContent adContent = mAdFeedManager.getAdContent(position);
            RecyclerAdViewHolder adViewHolder = (RecyclerAdViewHolder) holder;
            adViewHolder.bind(adContent, position);
        }
    }

    public RecyclerAdViewHolder createAdViewHolder(ViewGroup parent, @LayoutRes int itemLayoutResId, @IdRes int advertisementViewResId) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutResId, parent, false);
        // The layout must contain an AdFeedItemView with advertisementViewResId, otherwise the
        // holder's constructor fails on the cast or on the null view.
        return new RecyclerAdViewHolder(view, advertisementViewResId);
    }

    @Override
    public void loadFeed(final AdRequest adRequest) {
        mAdFeedManager.loadFeed(adRequest);
    }

    @Override
    public void loadNextPage() {
        mAdFeedManager.loadNextPage();
    }

    @Override
    public void clear() {
        mAdFeedManager.clear();
        // Full refresh after the manager is cleared, rather than a range notification.
        this.notifyDataSetChanged();
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        mAdFeedListener = listener;
    }

    @Override
    public Ad getContent(int i) {
        return mAdFeedManager.getContent(i);
    }

    /**
     * Page size given at construction, 10 by default.
     */
    public int getMaxItemsPerPage() {
        return mAdFeedManager.getMaxItemsPerPage();
    }

    class RecyclerAdViewHolder extends RecyclerView.ViewHolder {

        private AdFeedItemView itemView;
        private AdFeedItemListener adListener;

        /**
         * Updated on every bind, so a recycled holder resolves clicks to the ad it now shows.
         */
        private int position;

        public RecyclerAdViewHolder(View view, int advertisementViewResId) {
            super(view);

            itemView = (AdFeedItemView) view.findViewById(advertisementViewResId);
            adListener = new AdFeedItemListener() {

                @Override
                public boolean onAdClicked(AdFeedItemView adContentView) {
                    if (adListener != null && mAdFeedListener != null) {
                        return mAdFeedListener.onAdClick(mAdFeedManager.getContent(position), adContentView);
                    }else {
                        return super.onAdClicked(adContentView);
                    }
                }
            };
            itemView.setAdListener(adListener);
        }

        public void bind(AdContent adContent, int pos) {
            itemView.loadFrom(adContent);
            position = pos;
        }
    }
}
