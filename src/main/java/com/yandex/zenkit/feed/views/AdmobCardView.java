/*
 * Configures the AdMob sponsored card. It names the provider "admob", supplies the single, multi
 * and small face layouts, and after the base updateFaces shows the header that matches the face
 * type.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.zenkit.R;

import java.util.List;

public class AdmobCardView extends SponsoredCardView {
    private View singleHeader;
    private View multiHeader;

    @Override
    protected final void updateFaces(List contentViews) {
        super.updateFaces(contentViews);
        // Only the "single" face shows the single header; every other face type shows the multi
        // header (0 is VISIBLE, 8 is GONE).
        boolean isSingle = "single".equals(this.sponsoredItem.faceType);
        this.singleHeader.setVisibility(isSingle ? 0 : 8);
        this.multiHeader.setVisibility(isSingle ? 8 : 0);
    }

    @Override
    protected String getProvider() {
        return "admob";
    }

    @Override
    protected int getSingleFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_admob_single;
    }

    @Override
    protected int getMultiFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_admob_multi;
    }

    @Override
    protected int getSmallFaceLayoutID() {
        return R.layout.yandex_zen_feed_face_ad_admob_small;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must finish before updateFaces runs, because that method dereferences both
        // headers.
        this.singleHeader = findViewById(R.id.sponsored_header_single);
        this.multiHeader = findViewById(R.id.sponsored_header_multi);
    }

    public AdmobCardView(Context context) {
        this(context, null);
    }

    public AdmobCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdmobCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
