/*
 * Loads a Google Mobile Ads native ad and exposes it through the SDK's NativeAdWrapper. load
 * builds an AdLoader that accepts either an app-install or a content ad. Whichever arrives has its
 * headline, body, call to action and images copied into the wrapper as assets under fixed keys; it
 * is then kept in googleAd and reported as loaded. render wraps the host view's asset views in the
 * matching Google ad view and binds googleAd to it, and destroy releases the Google ad. Both act
 * on the ad only once a load callback has set googleAd.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.networks.adapters.google.TargetingHelper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdMobNativeAdapter extends NativeAdWrapper {

    /**
     * Holds either a NativeContentAd or a NativeAppInstallAd, which isContentAd tells apart; null
     * means nothing is loaded or the ad was destroyed.
     */
    private NativeAd googleAd;
    private String applicationId;
    private String adUnitId;

    public AdMobNativeAdapter(@NonNull Context context, AdClientNativeAd nativeAd, String applicationId, String publisherId
    ) throws Exception {
        super(context, nativeAd);
        this.applicationId = applicationId;
        // The publisherId argument is used as the AdMob ad unit ID for the AdLoader.
        this.adUnitId = publisherId;

        // The Mobile Ads SDK is initialised only when an application ID is given; a null or empty
        // ID skips this step.
        if (!TextUtils.isEmpty(applicationId)){
            MobileAds.initialize(context, applicationId);
        }
    }

    private boolean isContentAd() {
        return googleAd instanceof NativeContentAd;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // All load, failure and click events for this ad are reported through this listener,
        // tagged as AD_MOB.
        final NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.AD_MOB) {

        };
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAppInstallAdLoaded");
                // App-install ads supply their icon as icon_img, while content ads supply their
                // logo under the same key; only the first image becomes main_img.
                if (nativeAppInstallAd.getIcon() != null) {
                    addImageAsset("icon_img", new ImageAsset(nativeAppInstallAd.getIcon().getUri().toString(), 0, 0));
                }
                if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0) {
                    addImageAsset("main_img", new ImageAsset(nativeAppInstallAd.getImages().get(0).getUri().toString(), 0, 0));
                }
                addTextAsset("title_asset", nativeAppInstallAd.getHeadline().toString());
                addTextAsset("description_asset", nativeAppInstallAd.getBody().toString());
                // rating_asset exists only for app-install ads; content ads have no star rating.
                addTextAsset("rating_asset", String.valueOf(nativeAppInstallAd.getStarRating()));
                addTextAsset("cta_asset", nativeAppInstallAd.getCallToAction().toString());
                // Stored before onLoadedAd is called, so the ad is in place by the time the load
                // is reported.
                googleAd = nativeAppInstallAd;

                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onContentAdLoaded");
                if (nativeContentAd.getLogo() != null) {
                    addImageAsset("icon_img", new ImageAsset(nativeContentAd.getLogo().getUri().toString(), 0, 0));
                }
                if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
                    addImageAsset("main_img", new ImageAsset(nativeContentAd.getImages().get(0).getUri().toString(), 0, 0));
                }
                addTextAsset("title_asset", nativeContentAd.getHeadline().toString());
                addTextAsset("description_asset", nativeContentAd.getBody().toString());
                addTextAsset("cta_asset", nativeContentAd.getCallToAction().toString());
                googleAd = nativeContentAd;

                abstractNativeAdListener.onLoadedAd(context, nativeAd, true);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdFailedToLoad: " + i);
                abstractNativeAdListener.onFailedToReceiveAd(context, nativeAd, "Error code: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdLeftApplication");
                abstractNativeAdListener.onClickedAd(context, nativeAd);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdClientLog.d("AdClientSDK", "[AD_MOB] [NATIVE]: onAdLoaded");
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        // Image assets are requested as URLs rather than downloaded images, which is why the
        // callbacks read getUri; video assets start muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        AdRequest.Builder request = new AdRequest.Builder();
        // Targeting params from the native ad's param parser are added to the request before it is
        // built and sent.
        adLoader.loadAd(TargetingHelper.appendTargetParamsToRequestBuilder(nativeAd.getParamParser().getTargetingParams(), request).build());
    }

    @Override
    protected synchronized void render(@NonNull AdClientNativeAdView adClientNativeAdView) {

        // The current support view is cleared first, so that when no ad is loaded the host view is
        // left without a stale Google view.
        adClientNativeAdView.setCurrentSupportView(null);
        if (googleAd != null) {

            final ViewGroup.LayoutParams params = adClientNativeAdView.getLayoutParams();

            // Copies the host view's layout size, or uses MATCH_PARENT width and WRAP_CONTENT
            // height when it has no layout params.
            int width = params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);

            // The Google view type must match the ad type. Each asset key's view from the renderer
            // is registered with it so the Google SDK knows which child shows which asset.
            if (isContentAd()) {
                NativeContentAdView googleView = new NativeContentAdView(adClientNativeAdView.getContext().getApplicationContext());
                googleView.setLayoutParams(frameLayoutParams);
                adClientNativeAdView.setCurrentSupportView(googleView);
                googleView.setHeadlineView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                googleView.setBodyView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                googleView.setCallToActionView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                googleView.setImageView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
                googleView.setAdvertiserView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "sponsored_asset"));
                googleView.setLogoView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                // setNativeAd comes after all asset views are registered, as the Google SDK
                // requires, so it can attach to them.
                googleView.setNativeAd(googleAd);

            } else {
                NativeAppInstallAdView googleView = new NativeAppInstallAdView(adClientNativeAdView.getContext().getApplicationContext());
                googleView.setLayoutParams(frameLayoutParams);
                adClientNativeAdView.setCurrentSupportView(googleView);
                googleView.setHeadlineView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "title_asset"));
                googleView.setBodyView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "description_asset"));
                googleView.setCallToActionView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "cta_asset"));
                googleView.setImageView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "main_img"));
                googleView.setStarRatingView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "rating_asset"));
                googleView.setIconView(getNativeAd().getRenderer().getViewByKey(adClientNativeAdView, "icon_img"));
                googleView.setNativeAd(googleAd);
            }
        }
        // Set even when no ad was loaded.
        setSupportNetworkHasPrivacyIcon(true);

    }

    @Override
    public void destroy() {
        if (googleAd != null) {
            // The ad is cast to its concrete type to call destroy. Clearing googleAd afterwards
            // makes later render calls skip the ad and prevents a second destroy.
            if (isContentAd()) {
                ((NativeContentAd) googleAd).destroy();
            } else {
                ((NativeAppInstallAd) googleAd).destroy();
            }
            googleAd = null;
        }
        super.destroy();
    }

    @Override
    public boolean isImpressionsSentBySupportNetwork() {
        // Always true: impressions for this adapter are reported as sent by the Google SDK.
        return true;
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }
}
