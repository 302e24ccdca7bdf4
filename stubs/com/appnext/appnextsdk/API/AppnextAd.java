/*
 * Stand-in for the Appnext ad service's native ad (the real SDK is not served): one ad as the
 * stand-in ad server (stubs/stubs/backend/SdkAdsEndpoints) lists it.
 */
package com.appnext.appnextsdk.API;

import org.json.JSONObject;

public class AppnextAd {

    final JSONObject json;

    AppnextAd(JSONObject json) {
        this.json = json;
    }

    public String getBannerID() {
        return json.optString("bannerId");
    }

    public String getAdTitle() {
        return json.optString("title");
    }

    public String getAdDescription() {
        return json.optString("description");
    }

    public String getImageURL() {
        return json.optString("imageUrl");
    }

    public String getVideoUrl() {
        return json.optString("videoUrl");
    }

    String getStoreUrl() {
        return json.optString("storeUrl");
    }
}
