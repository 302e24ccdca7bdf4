/*
 * Turns the online API's JSON response into a NativeAdInfo. convert parses the text and asks
 * chooseBestBanner for the ad whose creative is 1200x627. It copies that ad's app info, tracking
 * URLs and image URL into a new NativeAdInfo, or returns null when no such ad exists. Required
 * fields are read with getString, getDouble and getJSONObject, so a missing one throws
 * JSONException instead of giving a partial result.
 */
package com.garleno.sdk.nativeads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OnlineApiToNativeAdInfoConverter {

    public NativeAdInfo convert(String onlineApiJson) throws JSONException {
        NativeAdInfo result;
        final JSONObject response = new JSONObject(onlineApiJson);
        final JSONArray adUnits = response.getJSONArray("ad_units");
        JSONObject ad = chooseBestBanner(adUnits);
        if (ad != null) {
            final JSONObject appInfo = (JSONObject)ad.get("app_info");
            final String title = appInfo.getString("app_name");
            final String text = appInfo.getString("app_description");
            String cta;
            // A null or empty app_cta falls back to the fixed DOWNLOAD NOW! text; short-circuiting
            // means getString runs only when the value is not null.
            if (appInfo.isNull("app_cta") ||
                    (cta = appInfo.getString("app_cta")).isEmpty())
                cta = "DOWNLOAD NOW!";
            final double starRating = appInfo.getDouble("app_rating");
            final String iconImageUrl = appInfo.getString("app_icon");
            final String storeUrl = appInfo.getString("app_store_page");

            final JSONObject trackingUrls = ad.getJSONObject("tracking_urls");
            final String impressionUrl = trackingUrls.getString("impression_url");
            final String clickUrl = trackingUrls.getString("click_url");

            final JSONObject creatives = (JSONObject)ad.get("creatives");
            String mainImageUrl = creatives.getString("image_url");

            result = new NativeAdInfo();
            result.title = title;
            result.text = text;
            result.cta = cta;

            result.starRating = starRating;
            result.iconImageUrl = iconImageUrl;
            result.mainImageUrl = mainImageUrl == null ? iconImageUrl : mainImageUrl;
            result.storeUrl = storeUrl;

            // The single impression_url from the response becomes the only entry of the list.
            result.impressionUrls = new ArrayList<>();
            result.impressionUrls.add(impressionUrl);
            result.clickUrl = clickUrl;
        }
        else {
            result = null;
        }
        return result;
    }

    private JSONObject chooseBestBanner(final JSONArray adUnits) throws JSONException {
        // Indexes every ad of every unit by its creative's image_dimensions; HashMap.put keeps the
        // last ad seen for a size, so with two 1200x627 ads the later one wins.
        final Map<String, JSONObject> sizesMap = new HashMap<>(adUnits.length());
        for (int i=0; i < adUnits.length(); i++) {
            final JSONObject adUnit = (JSONObject)adUnits.get(i);
            final JSONArray ads = adUnit.getJSONArray("ads");
            for (int j = 0; j < ads.length(); j++) {
                final JSONObject ad = (JSONObject) ads.get(j);
                final String dimensions =
                        ((JSONObject)ad.get("creatives")).getString("image_dimensions");
                sizesMap.put(dimensions, ad);
            }
        }

        // Only the 1200x627 banner is used; null if none was returned
        return sizesMap.get("1200x627");
    }
}
