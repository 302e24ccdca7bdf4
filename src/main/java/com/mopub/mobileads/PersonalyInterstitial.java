/*
 * Adapts the Personaly SDK to MoPub's custom interstitial interface. loadInterstitial reads appId
 * and placementId from the server extras. If the SDK is not ready it initializes it, and then it
 * loads the campaign ad for that placement. The shared adListener turns SDK events into calls on
 * the MoPub listener saved during load. Both placementId and mInterstitialListener are assigned in
 * loadInterstitial, so it must run before showInterstitial or any SDK callback.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Map;

import ly.persona.sdk.CampaignAd;
import ly.persona.sdk.Personaly;
import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.model.PersonaError;

@Keep
public class PersonalyInterstitial extends CustomEventInterstitial {
    /**
     * These keys are looked up in the server extras map, and both values must be non-empty for a
     * load to start.
     */
    private static final String APP_ID_KEY = "appId";
    private static final String PLACEMENT_ID_KEY = "placementId";
    /**
     * Set on each valid load and read by loadAd and showInterstitial to look up the campaign ad;
     * it stays null until loadInterstitial sees valid extras.
     */
    private String placementId;
    /**
     * Saved at the start of every load; each adListener callback reports through it, so it must be
     * assigned before the SDK can call back.
     */
    private com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;

    /**
     * One SDK listener, attached by loadAd to every load, that translates SDK events into MoPub
     * interstitial events.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdStartLoading() {
            super.onAdStartLoading();
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
            mInterstitialListener.onInterstitialLoaded();
        }

        @Override
        public void onAdFailed(Throwable throwable) {
            log("onAdFailed");
            // The SDK's PersonaError codes map to MoPub codes: 1 to configuration error, 3 to no
            // connection, 2 and 4 to no fill, and 5 and any unlisted code to unspecified. Code 121
            // is routed to onAdLoaded instead of a failure, so an error with code 121 ends in
            // onInterstitialLoaded.
            if (throwable instanceof PersonaError) {
                PersonaError personaError = (PersonaError) throwable;
                switch (personaError.getErrorCode()) {
                    case 1:
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        break;
                    case 3:
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_CONNECTION);
                        break;
                    case 2:
                    case 4:
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                        break;
                    case 5:
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                        break;
                    case 121:
                        onAdLoaded();
                        break;
                    default:
                        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                }
            } else {
                // Any other throwable, including an init failure that is not a PersonaError, is
                // reported as unspecified.
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onAdShowed() {
            log("onAdShowed");
            mInterstitialListener.onInterstitialShown();
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            mInterstitialListener.onInterstitialClicked();
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            mInterstitialListener.onInterstitialDismissed();
        }
    };

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> map,
                                    Map<String, String> map1) {

        // Assigned before validation so the configuration-error branches below and later SDK
        // callbacks all reach this listener.
        mInterstitialListener = customEventInterstitialListener;

        // A missing or empty appId or placementId fails at once with ADAPTER_CONFIGURATION_ERROR,
        // without calling the SDK.
        if (extrasAreValid(map1)) {
            placementId = map1.get(PLACEMENT_ID_KEY);
            String appId = map1.get(APP_ID_KEY);

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId)) {
                // If the SDK is already initialized the ad loads now. Otherwise init runs first
                // and the load starts from its success callback, while an init failure goes
                // through the same error mapping as a load failure.
                if (Personaly.isReady()) {
                    loadAd();
                } else {
                    Personaly.init(context, appId, new Personaly.InitCallback() {
                        @Override
                        public void onSuccess() {
                            loadAd();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            adListener.onAdFailed(throwable);
                        }
                    });
                }
            } else {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * The listener is attached before load so the outcome of this load reaches MoPub.
     */
    private void loadAd() {
        CampaignAd.get(placementId)
                .setListener(adListener)
                .load();
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void showInterstitial() {
        log("showInterstitial");
        // Looks up the ad again by the placementId saved during load, so loadInterstitial must
        // have run first.
        CampaignAd.get(placementId).show();
    }

    /**
     * TextUtils.isEmpty treats a null and an empty value alike, so both an absent key and an empty
     * value fail the check.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        String appId = serverExtras.get(APP_ID_KEY);
        return !(TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId));
    }

    private void log(String message) {
    }
}
