/*
 * Adapts StartApp native ads to the host SDK's native ad wrapper. The constructor initialises the
 * StartApp SDK with the application id, preferences built from targeting and the return-ad flag,
 * then disables the splash. It accepts only an Activity context and throws for any other. load
 * requests one native ad; on receipt, the first details object is stored and copied into assets
 * before the host is told. render and sendImpressionsFromSupportNetwork use the stored details to
 * send clicks and impressions to the network themselves, and each also notifies the host. Both
 * methods synchronize on the adapter.
 */
package com.nordenor.android.sdk.networks.adapters.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.nativeads.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppNativeAdapter extends NativeAdWrapper {

    /**
     * Set only when a load succeeds; until then, clicks and impression sending do nothing.
     */
    private NativeAdDetails nativeAdDetails;

    public StartAppNativeAdapter(@NonNull Context context, @NonNull AdClientNativeAd nativeAd, String applicationId, boolean adReturn) throws Exception {
        super(context, nativeAd);
        if (context instanceof Activity) {
            StartAppSDK.init((Activity) context, applicationId, getSdkAdPreferences(nativeAd.getParamParser().getTargetingParams()), adReturn);
            StartAppAd.disableSplash();
        } else {
            throw new Exception("Context not is instance of Activity");
        }
    }

    /**
     * Age is passed on unchecked, including 0. Gender becomes MALE for MALE and FEMALE for any
     * other non-null value. If targeting is null, default preferences are returned.
     */
    private SDKAdPreferences getSdkAdPreferences(final TargetingParams targetingParams) {
        SDKAdPreferences sdkAdPreferences = new SDKAdPreferences();
        if (targetingParams != null) {
            sdkAdPreferences.setAge(targetingParams.getAge());
            if (targetingParams.getGender() != null) {
                sdkAdPreferences.setGender(targetingParams.getGender() == Gender.MALE ? SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE);
            }
        }
        return sdkAdPreferences;
    }

    @Override
    public void load(@NonNull final Context context) throws Exception {
        StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);
        NativeAdPreferences startAppNativeAdPreferences = new NativeAdPreferences();
        // Only one ad is requested, which matches the get(0) in onReceiveAd.
        startAppNativeAdPreferences.setAdsNumber(1);

        startAppNativeAd.loadAd(startAppNativeAdPreferences, new AdEventListener() {
            AbstractNativeAdListener abstractNativeAdListener = new AbstractNativeAdListener(AdNetworkType.START_APP) {};

            @Override
            public void onReceiveAd(Ad ad) {
                // Only a non-null StartAppNativeAd counts as a success; anything else is reported
                // as a failure with no message.
                if (ad != null && (Object) ad instanceof StartAppNativeAd) {
                    StartAppNativeAd startAppNativeAd = (StartAppNativeAd) (Object) ad;
                    NativeAdDetails nativeAdDetails = startAppNativeAd.getNativeAds().get(0);
                    fillNativeAd(nativeAdDetails);
                    abstractNativeAdListener.onLoadedAd(context, getNativeAd(), true);
                } else {
                    abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                abstractNativeAdListener.onFailedToReceiveAd(context, getNativeAd());
            }
        });
    }

    /**
     * The primary image URL becomes the icon and the secondary URL the main image. The category
     * becomes the subtitle, the rating is converted to a string, and the CTA is the campaign
     * action's enum constant name as it stands, not a display label.
     */
    private void fillNativeAd(NativeAdDetails nativeAdDetails) {
        this.nativeAdDetails = nativeAdDetails;
        ImageAsset iconImage = new ImageAsset(nativeAdDetails.getImageUrl(), 0, 0);
        addImageAsset("icon_img", iconImage);
        ImageAsset mainImage = new ImageAsset(nativeAdDetails.getSecondaryImageUrl(), 0, 0);
        addImageAsset("main_img", mainImage);
        addTextAsset("title_asset", nativeAdDetails.getTitle());
        addTextAsset("subtitle_asset", nativeAdDetails.getCategory());
        addTextAsset("description_asset", nativeAdDetails.getDescription());
        addTextAsset("rating_asset", String.valueOf(nativeAdDetails.getRating()));
        addTextAsset("cta_asset", nativeAdDetails.getCampaignAction().name());
    }

    @Override
    protected synchronized void render(@NonNull final AdClientNativeAdView adClientNativeAdView) {
        adClientNativeAdView.setCurrentSupportView(null);
        getNativeAd().getRenderer().setOnClickListener(adClientNativeAdView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAdDetails != null) {
                    // The click is sent to the network first, then reported to the host through a
                    // new START_APP listener.
                    nativeAdDetails.sendClick(adClientNativeAdView.getContext());
                    new AbstractNativeAdListener(AdNetworkType.START_APP) {}.onClickedAd(adClientNativeAdView.getContext(), getNativeAd());
                }
            }
        });
        // This network provides no privacy icon.
        setSupportNetworkHasPrivacyIcon(false);
    }

    @Override
    public synchronized void sendImpressionsFromSupportNetwork(@NonNull AdClientNativeAdView adClientNativeAdView) {
        if (nativeAdDetails != null) {
            // The impression is sent to the network, then the flag is set and the host is
            // notified.
            nativeAdDetails.sendImpression(adClientNativeAdView.getContext());
            setImpressionsSentBySupportNetwork(true);
            new AbstractNativeAdListener(AdNetworkType.START_APP) {}.onReceivedAd(adClientNativeAdView.getContext(), getNativeAd());
        }
    }

    @Override
    public boolean waitForShowedMinimalTimeFromSupportNetwork() {
        // Returns false, so this adapter's impression is not tied to a show event from the
        // network.
        return false;
    }
}
