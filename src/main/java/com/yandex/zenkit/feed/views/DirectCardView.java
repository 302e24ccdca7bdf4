/*
 * Sponsored ad card for the "direct" provider. It gives SponsoredCardView the three face layout
 * ids and the provider key. It narrows the single-face choice to ads whose first native image is
 * at least 450 pixels tall. After the base class picks a layout, it shows or hides the multi-face
 * header; that header is looked up once the layout has been inflated.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.nativeads.NativeAdImage;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.zenkit.R;

import java.util.List;

import zen.Ad;

public class DirectCardView extends SponsoredCardView {

    /**
     * Found by id in onFinishInflate; stays null when the inflated layout has no such view, hence
     * the null check in updateFaces.
     */
    private View sponsoredHeaderMulti;

    public DirectCardView(Context context) {
        this(context, null);
    }

    public DirectCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void updateFaces(final List<Ad> ads) {
        super.updateFaces(ads);
        if (sponsoredHeaderMulti != null) {
            // Visible only when the base class settled on multiFaceLayout; for the single and
            // small layouts the header is removed from layout.
            sponsoredHeaderMulti.setVisibility(this.currentLayout == this.multiFaceLayout ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected final boolean isSingleFace(final List<Ad> ads) {
        // The base class can veto: a single face needs both its approval and a tall image here.
        if (!super.isSingleFace(ads)) {
            return false;
        }

        // Stays false for an empty list, a payload that is not a NativeGenericAd, or an ad without
        // an image.
        boolean singleFace = false;

        // Если картинка высокая, показываем как single
        if (!ads.isEmpty()) {
            Ad ad = ads.get(0);
            Object adObject = ad.getAd();
            if (adObject instanceof NativeGenericAd) {
                NativeAdImage adImage = ((NativeGenericAd)adObject).getAdAssets().getImage();
                // Only the first ad is checked: a height of 450 gives single, 449 does not.
                if (adImage != null && adImage.getHeight() >= 450) {
                    singleFace = true;
                }
            }
        }

        return singleFace;
    }

    @Override
    protected int getMultiFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_direct_multi;
    }

    @Override
    protected String getProvider() {
        // Provider key handed to the base class.
        return "direct";
    }

    @Override
    protected int getSingleFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_direct_single;
    }

    @Override
    protected int getSmallFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_direct_small;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.sponsoredHeaderMulti = findViewById(R.id.sponsored_header_multi);
    }

}
