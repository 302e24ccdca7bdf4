/*
 * Shows an AdMob banner card. bindData takes the AdProvider from the FeedController. bindItem
 * first releases any previous banner, then takes the first cached ad for the item and attaches its
 * AdView. onUnbind pauses and removes that AdView, so bindData must run before bindItem, and each
 * rebind starts from an empty card.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import zen.Ad;
import zen.AdProvider;
import zen.BannerAd;
import zen.FeedController;
import zen.FeedItem;

public class AdmobBannerCardView extends CardViewStub {
    private static final FrameLayout.LayoutParams LAYOUT_PARAMS;
    static {
        new AdRequest.Builder().build();
        // Full width, height wrapping the banner, centered (MATCH_PARENT, WRAP_CONTENT,
        // Gravity.CENTER).
        LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1, -2, 17);
    }

    private AdView adView;
    private BannerAd bannerAd;
    private AdProvider adProvider;

    @Override
    protected final void onUnbind() {
        Object[] objArr = {this, this.item};
        if (this.adView != null) {
            this.adView.pause();
            removeView(this.adView);
            this.adView = null;
        }
    }

    @Override
    protected final void bindData(FeedController context) {
        Context appContext = context.context;
        this.adProvider = context.adProvider;
    }

    @Override
    protected final void bindItem(FeedItem item) {
        Object[] objArr = {this, item};
        onUnbind();
        // A null list means no banner ads for this item, and the card stays empty.
        List ads = this.adProvider.getAds("admob_banner", item);
        if (ads != null) {
            // The item must also carry a banner entry; only then is the first ad in the list used.
            this.bannerAd = item.getBannerAd("admob_banner");
            if (this.bannerAd != null) {
                Ad ad = (Ad) ads.get(0);
                if (ad != null) {
                    this.adView = (AdView) ad.getNativeAd();
                    ViewParent parent = this.adView.getParent();
                    // A fresh AdView is attached here and one already in this card is only
                    // resumed; one held by another parent is left where it is, though the ad is
                    // still marked shown.
                    if (parent == null) {
                        this.adView.resume();
                        this.adView.setLayoutParams(LAYOUT_PARAMS);
                        addView(this.adView);
                    } else if (parent == this) {
                        this.adView.resume();
                    }
                    ad.markShown();
                }
            }
        }
    }

    public AdmobBannerCardView(Context context) {
        super(context);
    }

    public AdmobBannerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmobBannerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
