/*
 * Adapts AppLovin native ads to the SDK's NativeAdWrapper. load asks AppLovin for one ad, copies
 * its fields into named image and text assets plus the click URL, and reports success or failure
 * through a NativeAdListener tagged APPLOVIN. render and sendImpressionsFromSupportNetwork both
 * use the appLovinNativeAd field, which is set only after a successful fill and cleared by
 * destroy. render routes clicks to the ad's click target. sendImpressionsFromSupportNetwork fires
 * the ad's impression tracking URL as a postback.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdListener;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.List;

public class AppLovinNativeAdapter extends NativeAdWrapper {
    /**
     * Set just before an impression postback is dispatched and cleared by either postback
     * callback, so repeated calls to sendImpressionsFromSupportNetwork start no second postback
     * while one is pending.
     */
    private boolean isSendingImpression = false;
    private String sdkKey;
    /**
     * Null before a successful load and after destroy; click and impression handling check it and
     * do nothing while it is null.
     */
    private AppLovinNativeAd appLovinNativeAd;

    public AppLovinNativeAdapter(Context context, AdClientNativeAd adClientNativeAd, String sdkKey) throws Exception {
        super(context, adClientNativeAd);
        this.sdkKey = sdkKey;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        // The SDK instance is looked up by key on each use rather than kept in a field, so load,
        // render and impression sending each fetch it again from the context.
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);

        // A count of 1 requests a single ad, and only the first list element is ever used.
        appLovinSdk.getNativeAdService().loadNativeAds(1, new AppLovinNativeAdLoadListener() {

            NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.APPLOVIN) {
            };

            @Override
            public void onNativeAdsLoaded(final List list) {
                // A null or empty list, or a first element of another type, skips the fill and
                // falls through to the "No ads" failure below.
                if (list != null && list.size() > 0 && list.get(0) instanceof AppLovinNativeAd) {
                    AppLovinNativeAd appLovinNativeAd = (AppLovinNativeAd) list.get(0);
                    try {
                        fillNativeAdContent(appLovinNativeAd);
                        abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
                        AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsLoaded");
                        // Returning here keeps the success path from also reaching the failure
                        // report after the if block.
                        return;
                    } catch (Exception e) {
                        AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsFailedToLoad");
                        // Any exception thrown while adding assets is turned into a load failure
                        // with its own reason instead of escaping the SDK callback.
                        abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), "Error filling ad");
                        return;
                    }
                }

                AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsFailedToLoad");
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), "No ads");
            }

            @Override
            public void onNativeAdsFailedToLoad(final int errorCode) {
                AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onNativeAdsFailedToLoad");
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd(), "No ads");
            }
        });
    }

    private void fillNativeAdContent(AppLovinNativeAd appLovinNativeAd) throws Exception {
        addImageAsset("icon_img", new ImageAsset(appLovinNativeAd.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(appLovinNativeAd.getImageUrl(), 0, 0));
        addTextAsset("title_asset", appLovinNativeAd.getTitle());
        addTextAsset("subtitle_asset", appLovinNativeAd.getCaptionText());
        addTextAsset("description_asset", appLovinNativeAd.getDescriptionText());
        // The numeric rating becomes text through String.valueOf, so a rating of 4.5 is stored as
        // "4.5".
        addTextAsset("rating_asset", String.valueOf(appLovinNativeAd.getStarRating()));
        addTextAsset("cta_asset", appLovinNativeAd.getCtaText());

        setClickUrl(appLovinNativeAd.getClickUrl());
        // Stored only after every asset was added, so a fill that throws leaves the field at its
        // previous value.
        this.appLovinNativeAd = appLovinNativeAd;
    }

    @Override
    synchronized protected void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        // No network-supplied view is used; the ad is drawn by the SDK's own renderer with the
        // assets filled in load.
        adClientNativeAdView.setCurrentSupportView(null);

        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(adClientNativeAdView.getContext()), adClientNativeAdView.getContext());

        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a successful load or after destroy are ignored and report nothing.
                if (appLovinSdk != null && appLovinNativeAd != null) {
                    appLovinNativeAd.launchClickTarget(adClientNativeAdView.getContext());

                    NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.APPLOVIN) {
                    };
                    abstractNativeAdListener.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            }
        });

        // AppLovin ads supply no privacy icon asset, so the base class is told none is present.
        setSupportNetworkHasPrivacyIcon(false);
    }


    @Override
    synchronized public void sendImpressionsFromSupportNetwork(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(adClientNativeAdView.getContext()), adClientNativeAdView.getContext());

        if (appLovinSdk != null && appLovinNativeAd != null) {
            final String impressionTrackingUrl = appLovinNativeAd.getImpressionTrackingUrl();

            final AppLovinPostbackListener appLovinPostbackListener = new AppLovinPostbackListener() {

                final NativeAdListener abstractNativeAdListener = new NativeAdListener(AdNetworkType.APPLOVIN) {
                };

                @Override
                public void onPostbackSuccess(final String s) {
                    AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onPostbackSuccess");
                    // Only a postback for this ad's own tracking URL counts, and the sent-flag
                    // check makes the first success the only one that reports onReceivedAd.
                    if (impressionTrackingUrl != null && impressionTrackingUrl.equals(s)) {
                        if (!isImpressionsSentBySupportNetwork()) {
                            setImpressionsSentBySupportNetwork(true);
                            abstractNativeAdListener.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
                        }
                    }
                    isSendingImpression = false;
                }

                @Override
                public void onPostbackFailure(final String s, final int i) {
                    AdClientLog.d("AdClientSDK", "[APPLOVIN] [NATIVE]: onPostbackFailure");
                    if (impressionTrackingUrl != null && impressionTrackingUrl.equals(s)) {
                        // Clearing the sent flag on failure lets the next call dispatch the
                        // postback again.
                        setImpressionsSentBySupportNetwork(false);
                    }
                    isSendingImpression = false;
                }
            };

            // Nothing is sent while a postback is pending or after one has succeeded.
            if (!isSendingImpression) {
                if (!isImpressionsSentBySupportNetwork()) {
                    isSendingImpression = true;
                    appLovinSdk.getPostbackService().dispatchPostbackAsync(this.appLovinNativeAd.getImpressionTrackingUrl(), appLovinPostbackListener);
                }
            }
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        return false;
    }

    @Override
    public void destroy() {
        if (appLovinNativeAd != null) {
            appLovinNativeAd = null;
        }
        super.destroy();
    }
}
