/*
 * Sponsored card for the "facebook" provider. Each face update builds an AdChoicesView for the
 * first ad and inserts it into the card_choices container. Stopping visibility tracking removes
 * that view again. It also toggles the multi-face header. onFinishInflate must run before
 * updateFaces, because choicesContainer is used there without a null check.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.yandex.zenkit.R;

import java.util.List;

import zen.Ad;

public class FacebookCardView extends SponsoredCardView {

    private AdChoicesView   adChoicesView;
    private FrameLayout     choicesContainer;
    private View            sponsoredHeaderMulti;

    public FacebookCardView(Context context) {
        this(context, null);
    }

    public FacebookCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FacebookCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void updateFaces(final List<Ad> ads) {
        super.updateFaces(ads);

        // An empty list throws here, and the payload must be a Facebook NativeAd.
        Ad ad = ads.get(0);
        this.adChoicesView = new AdChoicesView(this.cardContext, (NativeAd)ad.getAd(), false);
        // Index 0 puts the view first in the FrameLayout, so it is drawn beneath the container's
        // other children.
        this.choicesContainer.addView(this.adChoicesView, 0);

        if (this.sponsoredHeaderMulti != null) {
            // The header shows only when the base class chose the multi-face layout.
            this.sponsoredHeaderMulti.setVisibility(this.currentLayout == this.multiFaceLayout ? VISIBLE : GONE);
        }
    }

    @Override
    protected int getMultiFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_facebook_multi;
    }

    @Override
    protected String getProvider() {
        return "facebook";
    }

    @Override
    protected int getSingleFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_facebook_single;
    }

    @Override
    protected int getSmallFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_facebook_small;
    }

    @Override
    protected final void stopVisibilityTracking() {
        super.stopVisibilityTracking();

        // Takes out the view added in updateFaces so the container does not keep it once tracking
        // stops.
        if (this.adChoicesView != null) {
            this.choicesContainer.removeView(this.adChoicesView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.choicesContainer = (FrameLayout)findViewById(R.id.card_choices);
        this.sponsoredHeaderMulti = findViewById(R.id.sponsored_header_multi);
    }

}
