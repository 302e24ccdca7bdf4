package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdContent;

/**
 * ListView adapter backed by an AdFeedManager; each row layout must contain an AdFeedItemView
 * under the given view id, otherwise the view holder's cast or setAdListener call fails.
 */
public class AdFeedListViewAdapter extends BaseAdapter implements AdFeedInterface {

    private final int mAdvertisementViewId;

    private final AdFeedManager mAdFeedManager;
    private final int mItemLayoutResId;

    private LayoutInflater mInflater;

    private AdFeedListener mAdFeedListener;

    /**
     * Construct an Adapter for {@link ListView}.
     *
     * @param context          the context to use
     * @param type             the kind of ad to load
     * @param itemLayoutResId  the resource id of the list item content view.
     *                         The view <b>must</b> have a child view with the same id as {@code advertisementViewId} which is
     *                         an instance or extends {@link AdFeedItemView}
     * @param advertisementViewId ad view id
     */
    public AdFeedListViewAdapter(Context context, AdType type, @LayoutRes int itemLayoutResId, @IdRes int advertisementViewId) {
        // Defaults to 10 items per page.
        this(context, type, itemLayoutResId, advertisementViewId, 10);
    }

    /**
     * Construct an Adapter for {@link ListView}.
     *
     * @param context             the context to use
     * @param type                the kind of ad to load
     * @param itemLayoutResId     the resource id of the list item content view.
     *                            The view <b>must</b> have a child view with the same id as {@code advertisementViewId} which is
     *                            an instance or extends {@link AdFeedItemView}
     * @param advertisementViewId ad view id
     * @param limitPerPage              the number of items that should be on each page
     */
    public AdFeedListViewAdapter(Context context, AdType type, @LayoutRes int itemLayoutResId, @IdRes int advertisementViewId, int limitPerPage) {
        mItemLayoutResId = itemLayoutResId;
        mAdvertisementViewId = advertisementViewId;

        mAdFeedManager = new AdFeedManager(context, type, limitPerPage);
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageIndex, int insertedItem) {
                // The outer listener is told before the list refreshes, so at that point it sees
                // the data but not the redrawn rows.
                if (mAdFeedListener != null)
                    mAdFeedListener.onPageLoaded(pageIndex, insertedItem);
                AdFeedListViewAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onAdError(AdError adError) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onAdError(adError);
                }
            }
        });

        mInflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        return mAdFeedManager.getCount();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdFeedManager.getContent(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated once and reused; the holder kept in the tag binds new content on each
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutResId, parent, false);
            convertView.setTag(new ListAdViewHolder(convertView));
        }

        ListAdViewHolder viewHolder = (ListAdViewHolder) convertView.getTag();
        viewHolder.bind(mAdFeedManager.getAdContent(position), position);
        return convertView;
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
        notifyDataSetChanged();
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
     * Reuses the RecyclerView holder type only to keep references to the row's ad view and its
     * bound position.
     */
    public class ListAdViewHolder extends RecyclerView.ViewHolder {

        private AdFeedItemView itemView;
        private AdFeedItemListener adListener;

        private int position;

        public ListAdViewHolder(View view) {
            super(view);

            itemView = (AdFeedItemView) view.findViewById(mAdvertisementViewId);
            adListener = new AdFeedItemListener() {

                @Override
                public boolean onAdClicked(AdFeedItemView adContentView) {
                    // adListener is always set by the time a click arrives, so the outer listener
                    // decides the result; with no outer listener the click is not cancelled.
                    if (adListener == null || mAdFeedListener == null) {
                        return false;
                    }
                    // Reads position at click time, so a reused row reports the ad it was last
                    // bound to.
                    return mAdFeedListener.onAdClick(mAdFeedManager.getContent(position), adContentView);
                }
            };
            itemView.setAdListener(adListener);
        }

        public void bind(AdContent adContent, int pos) {
            itemView.loadFrom(adContent);
            // Position is set after loadFrom, so a click that fires during loading still uses the
            // previous position.
            position = pos;
        }
    }
}
