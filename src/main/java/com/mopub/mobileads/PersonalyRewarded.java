/*
 * Adapts the Personaly SDK to MoPub's rewarded video interface and reports every event through the
 * static MoPubRewardedVideoManager, keyed by this class and placementId. loadWithSdkInitialized
 * validates appId and placementId from the server extras. When the SDK is not ready it initializes
 * it, and then it loads the campaign ad. adListener turns SDK events, including the reward, into
 * manager calls. placementId is shared by the load, show, availability and network-id methods, so
 * a load must set it first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

import ly.persona.sdk.CampaignAd;
import ly.persona.sdk.Personaly;
import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.model.Impression;
import ly.persona.sdk.model.PersonaError;

@Keep
public class PersonalyRewarded extends CustomEventRewardedVideo {
    private static final String APP_ID_KEY = "appId";
    private static final String PLACEMENT_ID_KEY = "placementId";
    /**
     * Taken from the server extras during load and passed as the ad identifier in manager
     * callbacks; it is null before a valid load.
     */
    private String placementId;

    @Override
    @Nullable
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Returns the ad id reported by the SDK's campaign ad for the current placement, not
        // placementId itself.
        return CampaignAd.get(placementId).getAdId();
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> map, @NonNull Map<String, String> map1) {
        // Returns false in every case; the SDK is initialized on demand inside
        // loadWithSdkInitialized instead.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> map, @NonNull Map<String, String> map1) {
        // A missing or empty appId or placementId skips the SDK entirely and reports
        // ADAPTER_CONFIGURATION_ERROR to the manager.
        if (extrasAreValid(map1)) {

            placementId = map1.get(PLACEMENT_ID_KEY);
            String appId = map1.get(APP_ID_KEY);

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId)) {
                // An initialized SDK loads at once. Otherwise the load waits for the init success
                // callback, and an init failure is mapped by adListener.onAdFailed like a load
                // failure.
                if (Personaly.isReady()) {
                    loadAd();
                } else {
                    Personaly.init(activity, appId, new Personaly.InitCallback() {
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
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

        } else {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected boolean hasVideoAvailable() {
        // Availability is delegated to the SDK's ready state for the stored placement.
        return CampaignAd.get(placementId).isReady();
    }

    @Override
    protected void showVideo() {
        log("showInterstitial");
        // Shows the campaign ad for the placement stored at load time; the listener attached in
        // loadAd then reports start, click, close and reward.
        CampaignAd.get(placementId).show();
    }

    /**
     * One SDK listener reused by every load. Each callback forwards to MoPubRewardedVideoManager
     * under this class and the current placementId, so that field must still hold the loaded
     * placement when the callback arrives.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(PersonalyRewarded.class, placementId);
        }

        @Override
        public void onAdFailed(Throwable throwable) {
            log("onAdFailed");
            if (throwable instanceof PersonaError) {
                PersonaError personaError = (PersonaError) throwable;
                // Code 1 becomes a configuration error, 3 no connection, 2 and 4 no fill, and 5
                // and any unlisted code unspecified. Code 121 calls onAdLoaded, so the manager
                // gets onRewardedVideoLoadSuccess instead of a failure.
                switch (personaError.getErrorCode()) {
                    case 1:
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        break;
                    case 3:
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.NO_CONNECTION);
                        break;
                    case 2:
                    case 4:
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.NETWORK_NO_FILL);
                        break;
                    case 5:
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.UNSPECIFIED);
                        break;
                    case 121:
                        onAdLoaded();
                        break;
                    default:
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.UNSPECIFIED);
                }
            } else {
                // Non-PersonaError throwables, such as some init failures, are reported as
                // unspecified.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PersonalyRewarded.class, placementId, MoPubErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onAdShowed() {
            log("onAdShowed");
            // An SDK show is reported to MoPub as the start of the video.
            MoPubRewardedVideoManager.onRewardedVideoStarted(PersonalyRewarded.class, placementId);
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            MoPubRewardedVideoManager.onRewardedVideoClicked(PersonalyRewarded.class, placementId);
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            MoPubRewardedVideoManager.onRewardedVideoClosed(PersonalyRewarded.class, placementId);
        }

        @Override
        public void onAdRewarded(Impression impression) {
            log("onAdRewarded");
            // Completes with a successful reward whose amount comes from the impression and whose
            // label is empty.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(PersonalyRewarded.class, placementId, MoPubReward.success("", impression.getRewardedAmount()));
        }
    };

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        String appId = serverExtras.get(APP_ID_KEY);
        // A null and an empty value both fail, so either key absent makes the extras invalid.
        return !(TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId));
    }

    /**
     * The listener is set before load so the result reaches the manager.
     */
    private void loadAd() {
        CampaignAd.get(placementId)
                .setListener(adListener)
                .load();
    }

    private void log(String message) {
    }
}
