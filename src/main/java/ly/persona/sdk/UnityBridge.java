package ly.persona.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import ly.persona.sdk.util.CollectionUtils;
import ly.persona.sdk.listener.AdListener;
import ly.persona.sdk.listener.NativeAdListener;
import ly.persona.sdk.model.CanViewCallback;
import ly.persona.sdk.model.Field;
import ly.persona.sdk.model.Impression;
import ly.persona.sdk.model.NativeDataSet;
import ly.persona.sdk.model.PersonaError;

import org.json.JSONObject;

/**
 * Unity Bridge SDK.
 */
public final class UnityBridge {

    /**
     * Initialize sdk.
     *
     * @param objectName   GameObject name for callbacks.
     * @param appId        Your appId.
     * @param userJsonData User configuration as json.
     */
    public static void init(final String objectName, String appId, String userJsonData) {
        // Every call is skipped when the Unity player class cannot be loaded, so no Unity callback
        // is ever sent in that case.
        if (hasUnity()) {
            // User settings are applied before Personaly.init so the SDK starts with them already
            // in CONFIG.
            setConfig(userJsonData);
            Activity activity = UnityPlayer.currentActivity;
            // Only the application context is passed on, so the SDK does not hold the current
            // Activity.
            Personaly.init(activity.getApplicationContext(), appId, new Personaly.InitCallback() {
                @Override
                public void onSuccess() {
                    // success callback to Unity ConfigureSuccess()
                    sendUnityMessage(objectName, "ConfigureSuccess", "");
                    // pre-caching data if mode is enabled
                    if (AdCache.isPreCacheEnabled()) preCacheAds(objectName);
                }

                @Override
                public void onFailure(Throwable e) {
                    // failure callback to Unity ConfigureFailure(string jsonError)
                    String failureJson = UnityBridge.errorToJson(e);
                    // Unity gets the error as JSON; a PersonaError adds its errorCode, other
                    // throwables send only their toString text.
                    sendUnityMessage(objectName, "ConfigureFailure", failureJson);
                }
            });
        }
    }

    /**
     * Attaches the campaign listener to every rewarded_video and video_interstitial placement, so
     * pre-cached loads report to Unity just like campaignLoad does. Other placement types are
     * ignored.
     */
    private static void preCacheAds(final String objectName) {
        // Any failure here is logged and swallowed so that a successful init is never turned into
        // a crash.
        try {
            List<PlacementConfig.Placement> placements = AdManager.getInstance().getPlacements();
            // A null or empty placement list means there is nothing to pre-cache.
            if (CollectionUtils.isNotEmpty(placements)) {
                for (PlacementConfig.Placement placement : placements) {
                    switch (placement.type) {
                        case "rewarded_video":
                        case "video_interstitial":
                            CampaignAd.get(placement.id).setListener(createCampaignListener(objectName, placement.id));
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            AdManager.getInstance().client.reportError(e, "Can't preCache ads after initialization");
        }
    }

    /**
     * Set user configuration.
     *
     * @param jsonData A json data.
     */
    public static void setConfig(String jsonData) {
        // A malformed JSON string is printed and ignored, leaving the previous config untouched.
        try {
            // Null or empty input keeps the current config as it is.
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);

                // optString yields an empty string for a missing key, so absent fields overwrite
                // earlier values with "".
                String bDate = jsonObject.optString(Field.DATE_OF_BIRTH);
                String gender = jsonObject.optString(Field.GENDER);
                // optInt yields 0 for a missing or non-numeric age, and that 0 is stored as the
                // age.
                Integer age = jsonObject.optInt(Field.AGE);
                String userId = jsonObject.optString(Field.USER_ID);

                Personaly.CONFIG.setDateOfBirth(bDate);
                Personaly.CONFIG.setGender(gender);
                Personaly.CONFIG.setAge(age);
                Personaly.CONFIG.setUserId(userId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set a auto caching of ad data.
     *
     * @param isAutoCaching {@code true} if yes, otherwise {@code false}.
     */
    public static void setAutoCaching(boolean isAutoCaching) {
        Personaly.setAutoCaching(isAutoCaching);
    }

    /**
     * Return true if sdk was initialized, otherwise false.
     */
    public static boolean isInitialized() {
        return Personaly.isInitialized();
    }

    /**
     * Show AppWallAd.
     *
     * @param objectName GameObject name for callbacks.
     * @param placementId A placement id.
     */
    public static void appWallShow(final String objectName, final String placementId) {
        if (hasUnity()) {
            // The conditional yields placementId either way, so a null id is passed straight to
            // AppWallAd.get.
            final String adId = placementId != null ? placementId : null;
            // Each show replaces the listener held by the ad for this placement, so only the
            // latest objectName receives callbacks.
            AppWallAd.get(adId).setListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Close callback to Unity CloseAppWallCallback(string jsonData)
                    String json = placementToJson(adId);
                    sendUnityMessage(objectName, "CloseAppWallCallback", json);
                }

                @Override
                public void onAdFailed(Throwable throwable) {
                    // Failure callback to Unity FailureAppWallCallback(string jsonError)
                    String json = errorToJsonWithPlacement(throwable, adId);
                    sendUnityMessage(objectName, "FailureAppWallCallback", json);
                }
            }).show();
        }
    }

    /**
     * Returns true if ad of AppWall type is showing now, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean appWallIsShowing(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return AppWallAd.get(adId).isShowing();
    }

    /**
     * Returns true if ad of AppWall is ready to show, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean appWallIsReady(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return AppWallAd.get(adId).isReady();
    }


    // ====================================================================================
    //                                  Campaign
    // ====================================================================================

    /**
     * Load CampaignAd to cache.
     *
     * @param objectName  GameObject name for callbacks.
     * @param placementId A placement id.
     */

    public static void campaignLoad(final String objectName, String placementId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            // One shared listener factory keeps load, close, fail and reward messages identical
            // between explicit loads and pre-caching.
            final AdListener listener = createCampaignListener(objectName, adId);
            CampaignAd ad = CampaignAd.get(adId);
            ad.setListener(listener);
            ad.load();
        }
    }

    /**
     * Builds the listener that turns campaign events into Unity messages; every payload carries
     * the placement id so Unity can tell placements apart.
     */
    private static AdListener createCampaignListener(final String objectName, final String adId) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // Load callback to Unity PrecacheCampaignCallback(string jsonData)
                String json = placementToJson(adId);
                sendUnityMessage(objectName, "PrecacheCampaignCallback", json);
            }

            @Override
            public void onAdClosed() {
                // Close callback to Unity CloseCampaignCallback(string jsonData)
                String json = placementToJson(adId);
                sendUnityMessage(objectName, "CloseCampaignCallback", json);
            }

            @Override
            public void onAdFailed(Throwable throwable) {
                // Failure callback to Unity FailureCampaignCallback(string jsonError)
                String json = errorToJsonWithPlacement(throwable, adId);
                sendUnityMessage(objectName, "FailureCampaignCallback", json);
            }

            @Override
            public void onAdRewarded(Impression impression) {
                // Reward callback to Unity DidReceiveRewardCampaignCallback(string jsonData)
                String json = impressionToJson(adId, impression);
                sendUnityMessage(objectName, "DidReceiveRewardCampaignCallback", json);
            }
        };
    }

    /**
     * Show CampaignAd.
     *
     * @param placementId A placement id.
     */
    public static void campaignShow(String placementId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            // No listener is set here; callbacks go to whichever listener was set by campaignLoad
            // or by pre-caching.
            CampaignAd.get(adId).show();
        }
    }


    /**
     * Check whether CampaignAd can be viewed.
     *
     * @param objectName  GameObject name for callbacks.
     * @param placementId A placement id.
     */
    public static void campaignCanView(final String objectName, String placementId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            // The answer arrives asynchronously through CanViewCampaignCallback rather than as a
            // return value.
            CampaignAd.get(adId).canView(new CanViewCallback() {
                @Override
                public void canView(boolean hasAdToShow) {
                    // CanView callback to Unity CanViewCampaignCallback(string jsonData)
                    String json = canViewToJson(adId, hasAdToShow);
                    sendUnityMessage(objectName, "CanViewCampaignCallback", json);
                }
            });
        }
    }

    /**
     * Returns true if ad of Campaign type is showing now, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean campaignIsShowing(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return CampaignAd.get(adId).isShowing();
    }

    /**
     * Returns true if ad of Campaign is ready to show, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean campaignIsReady(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return CampaignAd.get(adId).isReady();
    }

    // ====================================================================================
    //                                  OfferWall
    // ====================================================================================

    /**
     * Show OfferWall.
     *
     * @param objectName  GameObject name for callbacks.
     * @param placementId A placement id.
     */
    public static void offerWallShow(final String objectName, String placementId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            AdListener listener = new AdListener() {
                @Override
                public void onAdClosed() {
                    // Close callback to Unity CloseOfferWallCallback(string jsonData)
                    String json = placementToJson(adId);
                    sendUnityMessage(objectName, "CloseOfferWallCallback", json);
                }

                @Override
                public void onAdFailed(Throwable throwable) {
                    // Failure callback to Unity FailureOfferWallCallback(string jsonError)
                    String json = errorToJsonWithPlacement(throwable, adId);
                    sendUnityMessage(objectName, "FailureOfferWallCallback", json);
                }
            };
            OfferWallAd.get(adId).setListener(listener).show();
        }
    }


    /**
     * Returns true if ad of OfferWall type is showing now, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean offerWallIsShowing(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return OfferWallAd.get(adId).isShowing();
    }

    /**
     * Returns true if ad of OfferWall is ready to show, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean offerWallIsReady(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return OfferWallAd.get(adId).isReady();
    }


    // ====================================================================================
    //                                  PopupOffer
    // ====================================================================================

    /**
     * Load PopupOfferAd.
     *
     * @param objectName  GameObject name for callbacks.
     * @param placementId A placement id.
     */
    public static void popupOfferLoad(final String objectName, String placementId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Load callback to Unity PrecachePopupOfferCallback with empty data
                    sendUnityMessage(objectName, "PrecachePopupOfferCallback", "");
                }

                @Override
                public void onAdClosed() {
                    // Close callback to Unity ClosePopupOfferCallback(string jsonData)
                    String json = placementToJson(adId);
                    sendUnityMessage(objectName, "ClosePopupOfferCallback", json);
                }

                @Override
                public void onAdFailed(Throwable throwable) {
                    // Failure callback to Unity FailurePopupOfferCallback(string jsonError)
                    String json = errorToJsonWithPlacement(throwable, adId);
                    sendUnityMessage(objectName, "FailurePopupOfferCallback", json);
                }
            };
            PopupOfferAd.get(adId).setListener(listener).load();
        }
    }

    /**
     * Show PopupOfferAd.
     *
     * @param placementId A placement id.
     */
    public static void popupOfferShow(String placementId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            // This relies on the listener set by popupOfferLoad for its callbacks.
            PopupOfferAd.get(adId).show();
        }
    }

    /**
     * Returns true if ad of PopupOffer type is showing now, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean popupOfferIsShowing(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return PopupOfferAd.get(adId).isShowing();
    }

    /**
     * Returns true if ad of PopupOffer is ready to show, otherwise false.
     *
     * @param placementId A placement id.
     */
    public static boolean popupOfferIsReady(String placementId) {
        final String adId = placementId != null ? placementId : null;
        return PopupOfferAd.get(adId).isReady();
    }


    // ====================================================================================
    //                                  Native
    // ====================================================================================

    /**
     * Load native ads and send their data to Unity.
     *
     * @param objectName  GameObject name for callbacks.
     * @param placementId A placement id.
     */
    public static void nativeLoad(final String objectName, String placementId, Boolean preCaching, String creativeType, int numberOfAds) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            NativeAd.get(adId)
                    .setPreCaching(preCaching)
                    .setCreativeType(creativeType)
                    .setListener(new NativeAdListener() {
                        @Override
                        public void onNativeDataSetLoaded(List<NativeDataSet> dataSetList) {
                            // Load success callback to Unity PrecacheNativeCallback(string
                            // jsonData)
                            try {
                                // The payload comes from the ad's stored native data, not from
                                // dataSetList.
                                NativeAdData nativeAd = NativeAd.get(adId).getNative();
                                JSONObject jsonObject = nativeAd.toJson(adId);
                                String msgNative = jsonObject.toString();
                                sendUnityMessage(objectName, "PrecacheNativeCallback", msgNative);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                // Serialization errors are passed on as a failure so Unity still
                                // receives a callback.
                                onAdFailed(e);
                            }
                        }

                        @Override
                        public void onAdFailed(Throwable throwable) {
                            // Failure callback to Unity FailureNativeCallback(string jsonError)
                            String json = errorToJsonWithPlacement(throwable, adId);
                            sendUnityMessage(objectName, "FailureNativeCallback", json);
                        }
                    })
                    .load(numberOfAds);
        }
    }

    /**
     * Report ad of Native type when impression is started. For engagement.
     *
     * @param placementId  A placement id.
     * @param impressonId  A impression id.
     */
    public static void reportNativeAdImpressionStarted(String placementId, String impressonId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            NativeAd.get(adId).reportImpressionStarted(impressonId);
        }
    }

    /**
     * Report ad of Native type when ad is clicked by user.
     *
     * @param placementId  A placement id.
     * @param impressonId  A impression id.
     */
    public static void reportNativeAdClicked(String placementId, String impressonId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            NativeAd.get(adId).reportAdClicked(impressonId);
        }
    }

    /**
     * Open an app of a native ad in GooglePlay.
     *
     * @param placementId  A placement id.
     * @param appId  A app id.
     */
    public static void openGooglePlayById(String placementId, String appId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            NativeAd.get(adId).openGooglePlayById(appId);
        }
    }

    /**
     * Report ad of Native type when impression is finished. Engagement.
     *
     * @param placementId  A placement id.
     * @param impressonId  A impression id.
     */
    public static void reportNativeAdImpressionFinished(String placementId, String impressonId) {
        if (hasUnity()) {
            final String adId = placementId != null ? placementId : null;
            NativeAd.get(adId).reportImpressionFinished(impressonId);
        }
    }

    // Checks whether the Unity player class is available
    static boolean hasUnity() {
        // Lets the bridge be loaded without the Unity runtime; a missing class gives false rather
        // than an exception.
        boolean unity;
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            unity = true;
        } catch (Throwable e) {
            e.printStackTrace();
            unity = false;
        }
        return unity;
    }

    /**
     * Send message to Unity.
     *
     * @param objectName Target object name.
     * @param methodName Method to call.
     * @param jsonData   Json data to send.
     */
    private static void sendUnityMessage(String objectName, String methodName, String jsonData) {
        // Unity delivers the call by GameObject and method name, so the names used here must match
        // the C# side exactly.
        UnityPlayer.UnitySendMessage(objectName, methodName, jsonData);
    }

    /**
     * Convert error object to Json string.
     *
     * @param throwable Error object to convert.
     * @return Json string created from object.
     */
    private static String errorToJson(Throwable throwable) {
        // The result is always a JSON string; if a put fails, whatever fields were already added
        // are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            if (throwable instanceof PersonaError) {
                PersonaError adError = (PersonaError) throwable;
                int errorCode = adError.getErrorCode();
                jsonObject.put("errorCode", errorCode);
                jsonObject.put("errorMessage", adError.getMessage());
            } else {
                jsonObject.put("errorMessage", throwable.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Convert error object with placement id to Json string.
     *
     * @param throwable Error object to convert.
     * @param placementId Placement id to convert.
     * @return Json string created from object.
     */
    private static String errorToJsonWithPlacement(Throwable throwable, String placementId) {
        // Same as errorToJson with placementId added, which is present in both branches.
        JSONObject jsonObject = new JSONObject();
        try {
            if (throwable instanceof PersonaError) {
                PersonaError adError = (PersonaError) throwable;
                int errorCode = adError.getErrorCode();
                jsonObject.put("errorCode", errorCode);
                jsonObject.put("errorMessage", adError.getMessage());
                jsonObject.put("placementId", placementId);
            } else {
                jsonObject.put("errorMessage", throwable.toString());
                jsonObject.put("placementId", placementId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Convert placement id to Json string.
     *
     * @param placementId Placement to convert.
     * @return Json string created from placement string.
     */
    private static String placementToJson(String placementId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null placementId is left out of the JSON object, giving "{}".
            jsonObject.put("placementId", placementId);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Convert string to Json.
     *
     * @param placementId Placement to convert.
     * @param canView server status.
     * @return Json string.
     */
    private static String canViewToJson(String placementId, boolean canView) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("placementId", placementId);
            jsonObject.put("canView", canView);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Convert impression to Json.
     *
     * @param placementId Placement to convert.
     * @param impression Impression to convert.
     * @return Json string.
     */
    private static String impressionToJson(String placementId, Impression impression) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("placementId", placementId);
            // amount is only written when an impression exists; 0 is still sent if the reward
            // amount is zero.
            if (impression != null) jsonObject.put("amount", impression.getRewardedAmount());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
