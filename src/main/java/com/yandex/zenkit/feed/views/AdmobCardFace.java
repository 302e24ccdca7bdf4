/*
 * Renders an AdMob native ad into a sponsored card face. bindFace wraps the ad's native object in
 * an InstallAdFace or ContentAdFace, depending on its type, bound to the matching parent view.
 * That wrapper then supplies the views for getColoredViews and the adaptive margins, and resetFace
 * destroys it. The faceType string chooses both the color set read from the ad's render params and
 * how many views are colored.
 */
package com.yandex.zenkit.feed.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.yandex.zenkit.R;

import zen.Ad;
import zen.AdParams;
import zen.AdParamsBuilder;
import zen.CardColors;
import zen.ContentAdFace;
import zen.InstallAdFace;
import zen.NativeAdData;

public class AdmobCardFace extends SponsoredCardFace {
    private Ad adData;

    @Override
    protected final CardColors getColorStyle(Ad sponsoredItem) {
        if ("small".equals(this.faceType) && (sponsoredItem instanceof NativeAppInstallAd)) {
            return (CardColors) sponsoredItem.getRenderParams().getSerializable("ICON_CARD_COLORS");
        }
        return "multi".equals(this.faceType) ? (CardColors) sponsoredItem.getRenderParams().getSerializable("ICON_CARD_COLORS") : (CardColors) sponsoredItem.getRenderParams().getSerializable("COVER_CARD_COLORS");
    }

    @Override
    protected final AdParams getColoredViews() {
        NativeAdData adData = (NativeAdData) this.adData;
        if ("multi".equals(this.faceType)) {
            AdParamsBuilder builder = new AdParamsBuilder();
            builder.titleView = adData.titleView;
            return builder.build();
        }
        AdParamsBuilder builder = new AdParamsBuilder();
        builder.cardFace = this;
        builder.titleView = adData.titleView;
        builder.domainView = adData.domainView;
        builder.textView = adData.textView;
        builder.callToActionView = adData.callToActionView;
        builder.gradientView = (ImageView) adData.rootView.findViewById(R.id.card_photo_gradient);
        builder.sponsoredHeaderView = (TextView) adData.rootView.findViewById(R.id.sponsored_header);
        return builder.build();
    }

    @Override
    protected final void resetFace() {
        // Destroys the wrapper and clears the field, so a later bindFace starts fresh.
        if (this.adData != null) {
            this.adData.destroy();
            this.adData = null;
        }
    }

    @Override
    protected final void bindFace(Ad sponsoredItem) {
        if (sponsoredItem != null) {
            View installAdView = findViewById(R.id.admob_install_parent);
            View contentAdView = findViewById(R.id.admob_content_parent);
            // Both ad parents start hidden (GONE, 8), and the chosen wrapper is handed its own
            // parent view.
            installAdView.setVisibility(8);
            contentAdView.setVisibility(8);
            Object admobItem = sponsoredItem.getNativeAd();
            if (admobItem instanceof NativeAppInstallAd) {
                this.adData = new InstallAdFace(this, (NativeAppInstallAd) admobItem, (NativeAppInstallAdView) installAdView);
            } else if (admobItem instanceof NativeContentAd) {
                this.adData = new ContentAdFace(this, (NativeContentAd) admobItem, (NativeContentAdView) contentAdView);
            } else {
                this.adData = null;
                return;
            }
            this.adData.bind(sponsoredItem);
            if (this.adaptiveTextMargins && this.adaptiveMargins != null) {
                // The cast requires both wrapper types to be NativeAdData, since either one can be
                // stored here.
                NativeAdData nativeAdData = (NativeAdData) this.adData;
                this.adaptiveMargins.apply(null, nativeAdData.titleView, nativeAdData.textView, nativeAdData.callToActionView, nativeAdData.domainView);
            }
            sponsoredItem.markShown();
        }
    }

    public AdmobCardFace(Context context) {
        super(context);
    }

    public AdmobCardFace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmobCardFace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
