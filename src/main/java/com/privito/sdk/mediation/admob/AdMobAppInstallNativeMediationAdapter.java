/*
 * Adapts AdMob app-install native ads into this SDK's native ad view. forAdType registers a load
 * callback on the AdLoader builder; the callback keeps the delivered ad and tells the mediation
 * listener the banner loaded. buildAdView then copies that ad's assets into NativeAdData and has
 * the SDK view render them. It then wraps the SDK view's child views in an AdMob
 * NativeAppInstallAdView bound to the ad. invalidateAd destroys and forgets the ad, so buildAdView
 * yields a view only between a load and the next invalidation, all through the single nativeAd
 * field.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

class AdMobAppInstallNativeMediationAdapter extends AdMobNativeMediationAdapter {

    @Nullable
    private NativeAppInstallAd nativeAd;

    /**
     * Both constructors only forward to AdMobNativeMediationAdapter; the second takes a ready
     * AdRequest and AdLoader instead of Args.
     */
    AdMobAppInstallNativeMediationAdapter(@NonNull final Args args,
                                          @NonNull final Context context,
                                          @NonNull final MediationListener mediationListener,
                                          @NonNull final MediationLogger mediationLogger) {
        super(args, context, mediationListener, mediationLogger);
    }

    @SuppressWarnings("SameParameterValue")
    public AdMobAppInstallNativeMediationAdapter(@NonNull final AdRequest adRequest,
                                                 @NonNull final Context context,
                                                 @NonNull final MediationListener mediationListener,
                                                 @NonNull final MediationLogger mediationLogger,
                                                 @NonNull final AdLoader adLoader) {
        super(adRequest, context, mediationListener, mediationLogger, adLoader);
    }

    @Override
    @NonNull
    protected AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder) {
        // The delivered ad replaces the field before the listener is notified, so a listener that
        // calls buildAdView from onBannerLoaded sees this ad.
        return builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(@Nullable final NativeAppInstallAd appInstallAd) {
                nativeAd = appInstallAd;
                mediationListener.onBannerLoaded();
            }
        });
    }

    @Override
    @Nullable
    protected NativeAdView buildAdView(@NonNull final com.privito.sdk.banner.NativeAdView bannerNativeAdView) {
        // Without a stored ad there is nothing to bind, so callers get null instead of an empty
        // view.
        if (nativeAd != null) {
            // Headline, body and call to action arrive as CharSequence and are converted to
            // String, with null kept as null; the star rating is passed through as the ad reports
            // it.
            final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
                    .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            // The icon is optional; when it is absent the builder is returned
                            // unchanged and the icon stays unset.
                            final NativeAd.Image icon = nativeAd.getIcon();
                            if (icon != null) {
                                builder.setUrl(icon.getUri().toString()).setDrawable(icon.getDrawable());
                            }
                            return builder;
                        }
                    })
                    .setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                        @Override
                        public NativeAdData.AdData.Image.Builder set(@NonNull final NativeAdData.AdData.Image.Builder builder) {
                            // Only the first image becomes the cover, and a null or empty list
                            // leaves the cover unset.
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
                    .setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                        @Override
                        public NativeAdData.AdData.Rating.Builder set(@NonNull final NativeAdData.AdData.Rating.Builder builder) {
                            return builder.setValue(nativeAd.getStarRating());
                        }
                    })
                    .build();

            // A new ImageView showing the empty ad-choices drawable is made on every call and
            // handed to renderAdData with the data.
            final ImageView chooseIcon = new ImageView(bannerNativeAdView.getContext());
            chooseIcon.setImageResource(R.drawable.amp_admob_empty_ad_choice);
            bannerNativeAdView.renderAdData(adData, chooseIcon);

            // The AdMob view registers the same child views that the SDK view just filled as the
            // ad's icon, image, headline, body, call-to-action and rating asset views.
            final NativeAppInstallAdView nativeInstallAppView = new NativeAppInstallAdView(bannerNativeAdView.getContext());
            nativeInstallAppView.setIconView(bannerNativeAdView.getIconView());
            nativeInstallAppView.setImageView(bannerNativeAdView.getCoverImageView());
            nativeInstallAppView.setHeadlineView(bannerNativeAdView.getTitleView());
            nativeInstallAppView.setBodyView(bannerNativeAdView.getTextView());
            nativeInstallAppView.setCallToActionView(bannerNativeAdView.getCallToActionView());
            nativeInstallAppView.setStarRatingView(bannerNativeAdView.getStarRatingView());

            // Binding comes after every asset view is assigned, so the ad attaches to a fully
            // registered view.
            nativeInstallAppView.setNativeAd(nativeAd);
            return nativeInstallAppView;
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
        // The parent's invalidation runs first, then this class releases its own ad.
        super.invalidateAd();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public int getUniqueId() {
        // Distinguishes this adapter from the content adapter, which returns 2.
        return 1;
    }

}
