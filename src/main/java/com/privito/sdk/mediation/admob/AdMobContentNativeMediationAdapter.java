/*
 * Adapts AdMob content native ads into this SDK's native ad view, with the class itself serving as
 * the content-ad load callback. onContentAdLoaded stores the ad and reports a banner load.
 * buildAdView turns the stored ad into NativeAdData and lets the SDK view render it. It then binds
 * the ad to an AdMob NativeContentAdView that reuses the SDK view's children. invalidateAd
 * destroys the ad and clears the field, after which buildAdView returns null again.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.widget.ImageView;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

class AdMobContentNativeMediationAdapter extends AdMobNativeMediationAdapter
        implements NativeContentAd.OnContentAdLoadedListener{

    @Nullable
    private NativeContentAd nativeAd;

    AdMobContentNativeMediationAdapter(@NonNull final Args args,
                                       @NonNull final Context context,
                                       @NonNull final MediationListener mediationListener,
                                       @NonNull final MediationLogger mediationLogger) {
        super(args, context, mediationListener, mediationLogger);
    }

    /**
     * Takes a prepared AdRequest and AdLoader instead of Args; like the Args constructor, it only
     * forwards to the parent.
     */
    @VisibleForTesting
    AdMobContentNativeMediationAdapter(@NonNull final AdRequest adRequest,
                                       @NonNull final Context context,
                                       @NonNull final MediationListener mediationListener,
                                       @NonNull final MediationLogger mediationLogger,
                                       @NonNull final AdLoader adLoader) {
        super(adRequest, context, mediationListener, mediationLogger, adLoader);
    }

    @Override
    @NonNull
    protected AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder) {
        // Registers this object, so onContentAdLoaded below is the callback for each loaded
        // content ad.
        return builder.forContentAd(this);
    }

    @Override
    @Nullable
    protected NativeAdView buildAdView(@NonNull final com.privito.sdk.banner.NativeAdView bannerNativeAdView) {
        if (nativeAd != null) {
            // Title, text and call to action are CharSequence values turned into String, with null
            // staying null; no star rating is set for content ads.
            final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
                    .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            // The ad's logo fills the icon slot, and a missing logo leaves the
                            // icon unset.
                            final NativeAd.Image icon = nativeAd.getLogo();
                            if (icon != null) {
                                builder.setUrl(icon.getUri().toString()).setDrawable(icon.getDrawable());
                            }
                            return builder;
                        }
                    })
                    .setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            // The cover image is the first entry of the image list; a null or
                            // empty list leaves it unset.
                            final List<NativeAd.Image> images = nativeAd.getImages();
                            if (images != null && !images.isEmpty()) {
                                final NativeAd.Image image = images.get(0);
                                builder.setUrl(image.getUri().toString()).setDrawable(image.getDrawable());
                            }
                            return builder;
                        }
                    })
                    .setTitle(nativeAd.getHeadline() == null ? null : nativeAd.getHeadline().toString())
                    .setText(nativeAd.getBody() == null ? null : nativeAd.getBody().toString())
                    .setCallToAction(nativeAd.getCallToAction() == null ? null : nativeAd.getCallToAction().toString())
                    .build();

            // One new ImageView with the empty ad-choices drawable is made per call and handed to
            // renderAdData.
            final ImageView chooseIcon = new ImageView(bannerNativeAdView.getContext());
            chooseIcon.setImageResource(R.drawable.amp_admob_empty_ad_choice);
            bannerNativeAdView.renderAdData(adData, chooseIcon);

            // Four of the SDK view's children are registered as asset views: cover image, title,
            // text and call to action.
            final NativeContentAdView nativeContentView = new NativeContentAdView(bannerNativeAdView.getContext());
            nativeContentView.setImageView(bannerNativeAdView.getCoverImageView());
            nativeContentView.setHeadlineView(bannerNativeAdView.getTitleView());
            nativeContentView.setBodyView(bannerNativeAdView.getTextView());
            nativeContentView.setCallToActionView(bannerNativeAdView.getCallToActionView());

            // Binding follows registration, so the ad attaches to a view whose asset views are
            // already set.
            nativeContentView.setNativeAd(nativeAd);
            return nativeContentView;
        } else {
            return null;
        }
    }

    /**
     * Destroys the loaded ad and drops the reference, so buildAdView returns null until the next
     * load.
     */
    @Override
    public void invalidateAd() {
        // The parent's invalidation runs before this class destroys its own ad.
        super.invalidateAd();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onContentAdLoaded(@NonNull final NativeContentAd nativeContentAd) {
        nativeAd = nativeContentAd;
        mediationListener.onBannerLoaded();
    }

    @Override
    public int getUniqueId() {
        // Distinguishes this adapter from the app-install adapter, which returns 1.
        return 2;
    }

}
