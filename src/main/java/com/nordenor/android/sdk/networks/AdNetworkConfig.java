/*
 * Holds the settings parsed from one ad network entry of an ad server response: placement key,
 * serve base URL, channel and tracking info. The constructor runs parseResponse and then
 * setupTracking on the same JSON. A response missing a required parameter therefore fails
 * construction with a JSONException before any tracking is set up.
 */
package com.nordenor.android.sdk.networks;

import com.nordenor.android.sdk.managers.TrackingManager;
import com.nordenor.android.sdk.synchronization.TrackingInfo;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AdResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represent struct of data that parsed
 * from ad response of network
 */
public class AdNetworkConfig {

    private AdResponse adResponse;
    private int networkId;
    private String channel;
    private String placementKey;
    private String baseUrl;
    private JSONObject responseJson;
    /**
     * Starts as an empty TrackingInfo and is replaced by setupTracking, which the constructor
     * always calls.
     */
    private TrackingInfo trackingInfo = new TrackingInfo();
    private TrackingManager trackingManager;

    public AdNetworkConfig(JSONObject response) throws JSONException {

        parseResponse(response);
        setupTracking(response);
    }

    /**
     * Comparing from the literal side makes a null type return false instead of throwing.
     */
    public static boolean isEpomApp(String adNetworkType) {
        return "EPOM_APP".equals(adNetworkType);
    }

    public void parseResponse(JSONObject response) throws JSONException {

        this.responseJson = response;
        adResponse = AdResponse.parse(response);
        networkId = adResponse.getAdNetworkInfo().getId();
        // CHANNEL is optional and read from the top level of the response; when it is absent,
        // getChannel returns null.
        channel = response.optString("CHANNEL", null);
        JSONObject json = adResponse.getAdNetworkInfo().getParameters();
        // PLACEMENT_KEY and SERVE_DOMAIN are required inside the network parameters; getString
        // throws JSONException if either is missing.
        placementKey = json.getString("PLACEMENT_KEY");
        baseUrl = Util.getBaseUrl(json.getString("SERVE_DOMAIN"),
                Util.ADS_API, false);
    }

    /**
     * Initialize tracking information
     *
     * @param response JSON response
     */
    public void setupTracking(JSONObject response) {
        // Nothing sets trackingManager before this point, so the first call, made by the
        // constructor, always creates one and logs the warning; later calls reuse it.
        if (trackingManager == null) {
            trackingManager = new TrackingManager();
            AdClientLog.w("AdClientSDK", "Tracking manager is not ready.", null);
        }

        trackingInfo = trackingManager.parseTrackingInfo(response);
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public String getChannel() {
        return channel;
    }

}
