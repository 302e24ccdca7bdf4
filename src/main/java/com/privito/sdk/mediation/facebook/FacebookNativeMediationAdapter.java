/*
 * Adapts a Facebook SDK NativeAd to the mediation native-ad interface. Loading happens in two
 * stages. First the SDK reports the ad loaded, and its title, body, call to action and optional
 * icon, cover image and star rating are copied into an AdData builder and handed to a
 * NativeAdResourceLoader. Only when those resources finish does the adapter store the AdData and
 * report onBannerLoaded; the resource phase is timed as CDN latency. renderAdView then fills a
 * NativeAdView with that data, an AdChoicesView and, when video is allowed, a MediaLayout, and
 * registers its clickable views with the SDK. Impressions logged by the SDK are reported as shows.
 */
package com.privito.sdk.mediation.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Printer;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData.AdData;
import com.privito.sdk.mediation.NativeAdData.Setter;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAd.Rating;

import java.io.IOException;

class FacebookNativeMediationAdapter
        extends FacebookMediationAdapter
        implements NativeMediationAdapter, ImpressionListener, Dumpable, Latent, NativeAdResourceLoader.Listener {

    /**
     * When false, no media view is created and the rendered ad carries none.
     */
    private final boolean videoAllowed;
    @NonNull
    private final NativeAd nativeAd;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    /**
     * Accumulates timing of the resource-loading phase; read through getLatency.
     */
    @NonNull
    private final Latency.Builder latency;
    /**
     * Set by onAllResourceLoaded or the test constructor; renderAdView refuses to render while it
     * is null.
     */
    @Nullable
    private AdData adData;

    FacebookNativeMediationAdapter(@NonNull Args args,
                                   @NonNull Context context,
                                   boolean videoAllowed,
                                   @NonNull MediationListener mediationListener,
                                   @NonNull MediationLogger mediationLogger) {
        super(args, mediationListener, mediationLogger);
        this.videoAllowed = videoAllowed;
        resourceLoader = new NativeAdResourceLoader(context);
        nativeAd = new NativeAd(context, args.placementId);
        nativeAd.setAdListener(this);
        nativeAd.setImpressionListener(this);
        latency = new Latency.Builder();
    }

    /**
     * Takes the SDK ad, latency builder and ad data as given and registers no listeners on the ad;
     * the base constructor it uses skips the AdSettings setup.
     */
    @VisibleForTesting
    FacebookNativeMediationAdapter(@NonNull Context context,
                                   boolean videoAllowed,
                                   @NonNull MediationListener mediationListener,
                                   @NonNull MediationLogger mediationLogger,
                                   @NonNull NativeAd nativeAd,
                                   @NonNull Latency.Builder latency,
                                   @NonNull AdData adData) {
        super(mediationListener, mediationLogger);
        this.resourceLoader = new NativeAdResourceLoader(context);
        this.videoAllowed = videoAllowed;
        this.nativeAd = nativeAd;
        this.latency = latency;
        this.adData = adData;
    }

    @Override
    public void loadAd() {
        // The base call reports the load start only while not destroyed; then the SDK is asked to
        // load.
        super.loadAd();
        nativeAd.loadAd();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // Rendering needs both the SDK's loaded state and the AdData produced after resources
        // finished; otherwise only an error is logged.
        if (nativeAd.isAdLoaded() && adData != null) {
            AdChoicesView adChoiceView = new AdChoicesView(nativeAdView.getContext(), nativeAd, true);
            final MediaLayout mediaView = videoAllowed ? new MediaLayout(nativeAdView.getContext()) : null;
            if (mediaView != null) {
                mediaView.setNativeAd(nativeAd);
            }
            NativeAdView.MediaParams mediaParams = new NativeAdView.MediaParams.Builder()
                    .setMediaView(mediaView)
                    .setClickable(true)
                    .build();
            nativeAdView.renderAdData(adData, adChoiceView, mediaParams);
            // Registering the clickable views lets the SDK track clicks on them; clear and
            // invalidateAd undo this with unregisterView.
            nativeAd.registerViewForInteraction(nativeAdView, nativeAdView.getClickableViews());
        } else {
            mediationLogger.error("[Facebook] nativeAd does not available for showing");
        }
    }

    @Override
    public void invalidateAd() {
        // Unregisters the view and drops both listeners before destroying the ad, so the SDK no
        // longer calls back into this adapter. The NativeAd field itself stays set.
        nativeAd.unregisterView();
        nativeAd.setAdListener(null);
        nativeAd.setImpressionListener(null);
        nativeAd.destroy();
        super.invalidateAd();
    }

    @Override
    public void clear() {
        // Only releases the registered view, leaving the ad and its listeners in place.
        nativeAd.unregisterView();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (ad == nativeAd) {
            super.onError(ad, adError);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Unlike the base version, this does not report loaded yet; the SDK data only starts the
        // resource stage.
        if (!isDestroyed && ad == nativeAd) {
            AdData.Builder builder = new AdData.Builder()
                    .setTitle(nativeAd.getAdTitle())
                    .setText(nativeAd.getAdBody())
                    .setCallToAction(nativeAd.getAdCallToAction());
            if (nativeAd.getAdIcon() != null) {
                // Setters are applied by the AdData builder; each one copies only the image URL
                // into the image builder.
                builder.setIcon(new Setter<AdData.Image.Builder>() {
                    @Override
                    public AdData.Image.Builder set(@NonNull AdData.Image.Builder builder) {
                        return builder.setUrl(nativeAd.getAdIcon().getUrl());
                    }
                });
            }
            if (nativeAd.getAdCoverImage() != null) {
                builder.setImage(new Setter<AdData.Image.Builder>() {
                    @Override
                    public AdData.Image.Builder set(@NonNull AdData.Image.Builder builder) {
                        return builder.setUrl(nativeAd.getAdCoverImage().getUrl());
                    }
                });
            }
            final Rating adStarRating = nativeAd.getAdStarRating();
            if (adStarRating != null) {
                builder.setStarRating(new Setter<AdData.Rating.Builder>() {
                    @Override
                    public AdData.Rating.Builder set(@NonNull AdData.Rating.Builder builder) {
                        return builder
                                .setScale(adStarRating.getScale())
                                .setValue(adStarRating.getValue());
                    }
                });
            }
            // Timing starts just before resource loading and stops in either loader callback
            // below.
            latency.startCdnMeasure();
            // The loader calls back onAllResourceLoaded or onFailedToLoad on this adapter.
            resourceLoader.load(builder.build(), this);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // There is no once-only guard here, so each forwarded click is reported while the adapter
        // is live.
        if (ad == nativeAd) {
            super.onAdClicked(ad);
        }
    }

    /**
     * The SDK's impression callback, not rendering, is what reports the ad as shown.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        if (!isDestroyed && ad == nativeAd) {
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        // Prints the class name, toString() and the identity hash in hex; for example, a hash of
        // 255 prints as ff.
        pw.println(prefix + "FacebookNativeMediationAdapter (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @Nullable
    @Override
    public Latency getLatency() {
        return latency.build();
    }

    @Override
    public void onAllResourceLoaded(@NonNull AdData newAdData) {
        if (!isDestroyed) {
            latency.stopCdnMeasure();
            // Replaces the data built in onAdLoaded with the version returned by the loader, which
            // renderAdView uses.
            this.adData = newAdData;
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void onFailedToLoad(@NonNull IOException e) {
        if (!isDestroyed) {
            latency.stopCdnMeasure();
            mediationLogger.error("[Facebook] failed to load images", e);
            // A resource failure is reported as ERROR without invalidating the adapter, unlike an
            // SDK error.
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public int getUniqueId() {
        return 6;
    }

    /**
     * Transparent wrapper around the SDK MediaView that keeps the media area 180dp tall and at
     * least 280dp wide.
     */
    private static class MediaLayout extends RelativeLayout {
        @NonNull
        private final MediaView mediaView;
        @NonNull
        private final DisplayMetrics displayMetrics;

        private final int minWidth;

        MediaLayout(@NonNull Context context) {
            this(context, null);
        }

        MediaLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        MediaLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setBackgroundColor(0);
            displayMetrics = context.getResources().getDisplayMetrics();
            // Converted to pixels with the screen density; at density 2.0 this is 560 px, and the
            // height below is 360 px.
            minWidth = Math.round(280 * displayMetrics.density);
            int height = Math.round(180 * displayMetrics.density);
            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            container.setBackgroundColor(0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.mediaView = new MediaView(context);
            container.addView(mediaView);
            mediaView.setLayoutParams(layoutParams);
            mediaView.setBackgroundColor(0);
            addView(container);
        }

        public void setNativeAd(@NonNull final NativeAd nativeAd) {
            mediaView.setNativeAd(nativeAd);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Only widens: if the parent measured it narrower than minWidth, the width is raised
            // to minWidth and the measured height is kept.
            if (minWidth > 0 && getMeasuredWidth() < minWidth) {
                setMeasuredDimension(minWidth, getMeasuredHeight());
            }
        }
    }
}
