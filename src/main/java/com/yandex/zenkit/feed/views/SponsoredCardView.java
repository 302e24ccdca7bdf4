/*
 * Shows a sponsored card in one of three face containers: single, small or multi. bindData stores
 * the feed controller's context and ad source, then sets up any faces that are already inflated.
 * bindItem fetches the ad list for the subclass's provider and picks a container from the banner
 * type and the list size. updateFaces then inflates faces on first use and binds one ad to each
 * face. Clicks and shows are tracked through the feed controller with the banner's stats and pixel
 * URLs, plus a position and offset. onUnbind hides and resets the current container's faces, then
 * drops the banner.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.yandex.zenkit.R;

import java.util.List;

import zen.Ad;
import zen.AdEventLogger;
import zen.AdProvider;
import zen.BannerAd;
import zen.FeedController;
import zen.FeedItem;

/**
 * Base class for sponsored card views
 */
public abstract class SponsoredCardView extends CardViewStub {
    /**
     * Taken from the feed controller in bindData, not from the view's own context.
     */
    protected Context cardContext;

    /**
     * The face container chosen by the last bindItem. Null until then, and still null if every
     * bindItem so far returned early; stopVisibilityTracking and onIdle then skip the faces.
     */
    protected LinearLayout currentLayout;

    /**
     * Found by id in onFinishInflate; holds one face, inflated either there when off the main
     * thread or later in updateFaces.
     */
    private LinearLayout singleFaceLayout;

    private LinearLayout smallFaceLayout;

    /**
     * Holds up to five faces, so at most five ads are shown; further ads in the list get no face.
     */
    protected LinearLayout multiFaceLayout;

    /**
     * Set in bindItem and cleared in onUnbind; click and show tracking do nothing while it is
     * null.
     */
    protected BannerAd sponsoredItem;

    /**
     * Read in bindItem, so bindData has to run before any item is bound.
     */
    private AdProvider adSource;

    public SponsoredCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SponsoredCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SponsoredCardView(Context context) {
        super(context);
    }

    /**
     * One key is used both to fetch the item's ad list and to look up its banner.
     */
    protected abstract String getProvider();

    /**
     * Layout resources for one face view in each of the three containers.
     */
    protected abstract int getSingleFaceLayoutID();

    protected abstract int getSmallFaceLayoutID();

    protected abstract int getMultiFaceLayoutID();

    /**
     * Returns null for a child that is not a face, and each face loop treats that as the end of
     * the faces.
     */
    private static SponsoredCardFace castToFace(View view) {
        return view instanceof SponsoredCardFace ? (SponsoredCardFace) view : null;
    }

    /**
     * Each face starts GONE until updateFaces binds an ad to it. The first face's separator is
     * made INVISIBLE, so it keeps its space but no divider line appears above the list.
     */
    private static void inflateFaces(LayoutInflater layoutInflater, LinearLayout parent, int layoutId, int count) {
        for (int i = 0; i < count; ++i) {
            View faceView = layoutInflater.inflate(layoutId, parent, false);
            View sep = faceView.findViewById(R.id.zen_ad_separator);
            if ((i == 0) && (sep != null)) {
                sep.setVisibility(View.INVISIBLE);
            }
            faceView.setVisibility(GONE);
            parent.addView(faceView);
        }
    }

    /**
     * Calls setup on each leading face with the controller and this card, stopping at the first
     * child that is not a face. An empty container does nothing here, so its faces get set up
     * later in updateFaces.
     */
    private void bindFaces(LinearLayout parent, FeedController card) {
        for (int faceId = 0; faceId < parent.getChildCount(); ++faceId) {
            SponsoredCardFace face = castToFace(parent.getChildAt(faceId));
            if (face == null) {
                break;
            }
            face.setup(card, this);
        }
    }

    /**
     * Tracks the banner's click stats URL with position and offset, then its click pixels keyed by
     * the banner id built with the same values, and logs a click event. Nothing happens before
     * bindItem sets a banner or after onUnbind.
     */
    public final void reportClick(int cardPosition, int cardOffset) {
        if (sponsoredItem != null) {
            FeedController card = cardData;
            BannerAd banner = sponsoredItem;
            card.track(FeedController.buildUrl(banner.statsUrls.click, cardPosition, cardOffset), (String) null, (Ad) null);
            card.track(banner.pixelUrls.click, FeedController.buildUrl(banner.id, cardPosition, cardOffset));
            AdEventLogger.log("click", banner);
            if (card.listeners.isNotEmpty()) {
                // listeners are walked without any per-listener work
                for (Object listener : card.listeners) {
                }
            }
        }
    }

    /**
     * Face i is bound to ad i with its index and the list size. Example: three ads in the multi
     * container bind faces 0 to 2, each with a total of 3, and faces 3 and 4 go GONE.
     * currentLayout must already be set by bindItem.
     */
    protected void updateFaces(List<Ad> items) {
        LinearLayout layout = currentLayout;
        if (layout.getChildCount() == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            if (layout == singleFaceLayout) {
                inflateFaces(layoutInflater, singleFaceLayout, getSingleFaceLayoutID(), 1);
            } else if (layout == smallFaceLayout) {
                inflateFaces(layoutInflater, smallFaceLayout, getSmallFaceLayoutID(), 1);
            } else if (layout == multiFaceLayout) {
                inflateFaces(layoutInflater, multiFaceLayout, getMultiFaceLayoutID(), 5);
            }
            // These faces were made after bindData's setup pass, so they are set up here instead.
            bindFaces(layout, cardData);
        }
        for (int currentId = 0; currentId < layout.getChildCount(); ++currentId) {
            SponsoredCardFace face = castToFace(layout.getChildAt(currentId));
            if (face == null) {
                break;
            }
            if (currentId < items.size()) {
                face.bind(items.get(currentId), currentId, items.size());
                face.setVisibility(VISIBLE);
            } else {
                face.setVisibility(GONE);
            }
        }
    }

    /**
     * Keeps the controller's context and ad source for bindItem; faces inflated in onFinishInflate
     * are set up now, and empty containers are left for updateFaces.
     */
    @Override
    protected final void bindData(FeedController card) {
        cardContext = card.context;
        adSource = card.adProvider;
        bindFaces(singleFaceLayout, card);
        bindFaces(smallFaceLayout, card);
        bindFaces(multiFaceLayout, card);
    }

    /**
     * Leaves the containers untouched when the provider has no ad list or the item has no banner;
     * in the second case the banner field is still overwritten with null. Otherwise the choice is
     * single when the banner type says so, small for exactly one ad, and multi for any other
     * count, including zero.
     */
    @Override
    protected final void bindItem(FeedItem item) {
        String provider = getProvider();

        List<Ad> items = adSource.getAds(provider, item);
        if (items == null) {
            return;
        }

        sponsoredItem = item.getBannerAd(provider);
        if (sponsoredItem == null) {
            return;
        }

        // All three are hidden first, so a reused view shows only the container picked below.
        singleFaceLayout.setVisibility(GONE);
        smallFaceLayout.setVisibility(GONE);
        multiFaceLayout.setVisibility(GONE);

        if (isSingleFace(items)) {
            currentLayout = singleFaceLayout;
            singleFaceLayout.setVisibility(VISIBLE);
        } else if (items.size() == 1) {
            currentLayout = smallFaceLayout;
            smallFaceLayout.setVisibility(VISIBLE);
        } else {
            currentLayout = multiFaceLayout;
            multiFaceLayout.setVisibility(VISIBLE);
        }

        updateFaces(items);
    }

    /**
     * Here the choice rests only on the banner type being "single"; subclasses may override it to
     * look at the list.
     */
    protected boolean isSingleFace(List<Ad> ads) {
        return "single".equals(sponsoredItem.type);
    }

    @Override
    protected final void onUnbind() {
        stopVisibilityTracking();
        sponsoredItem = null;
    }

    /**
     * Hides and resets each leading face of the current container; nothing happens while
     * currentLayout is still null.
     */
    protected void stopVisibilityTracking() {
        LinearLayout parent = currentLayout;
        for (int faceId = 0; parent != null && faceId < parent.getChildCount(); ++faceId) {
            SponsoredCardFace face = castToFace(parent.getChildAt(faceId));
            if (face == null) {
                break;
            }
            face.setVisibility(GONE);
            face.reset();
        }
    }

    /**
     * For each visible face linked to a parent card that has a banner, tracks show stats and
     * pixels with that face's position and offset. After the loop the bound item is reported as
     * shown, even if no face was visible.
     */
    @Override
    public final void onIdle() {
        LinearLayout layout = currentLayout;
        for (int faceId = 0; layout != null && faceId < layout.getChildCount(); ++faceId) {
            SponsoredCardFace face = castToFace(layout.getChildAt(faceId));
            if (face != null) {
                if ((face.getVisibility() == VISIBLE) && (face.parentCard != null)) {
                    SponsoredCardView parent = face.parentCard;
                    int cardPosition = face.cardPosition;
                    int cardOffset = face.cardOffset;

                    if (parent.sponsoredItem != null) {
                        FeedController card = parent.cardData;
                        FeedItem item = parent.item;
                        BannerAd banner = parent.sponsoredItem;
                        // Show tracking needs a bound item that does not skip show stats and stats
                        // reporting switched on.
                        if (item != null && !item.skipShowStats && card.statsReporting.isEnabled()) {
                            card.track(FeedController.buildUrl(banner.statsUrls.show, cardPosition, cardOffset), (String) null, (Ad) null);
                            card.track(banner.pixelUrls.show, FeedController.buildUrl(banner.id, cardPosition, cardOffset));
                            AdEventLogger.log("show", banner);
                            if (card.listeners.isNotEmpty()) {
                                // listeners are walked without any per-listener work
                                for (Object listener : card.listeners) {
                                }
                            }
                        }
                    }
                }
            } else {
                break;
            }
        }
        if (item != null) {
            cardData.reportShown(item);
        }
    }

    /**
     * Off the main thread, faces for all three containers are inflated right away. On the main
     * thread that work is left to updateFaces when a container is first used.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        singleFaceLayout = (LinearLayout) findViewById(R.id.sponsored_card_single_mode);
        smallFaceLayout = (LinearLayout) findViewById(R.id.sponsored_card_small_mode);
        multiFaceLayout = (LinearLayout) findViewById(R.id.sponsored_card_multi_mode);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflateFaces(inflater, singleFaceLayout, getSingleFaceLayoutID(), 1);
            inflateFaces(inflater, smallFaceLayout, getSmallFaceLayoutID(), 1);
            inflateFaces(inflater, multiFaceLayout, getMultiFaceLayoutID(), 5);
        }
    }
}
