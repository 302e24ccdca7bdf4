/*
 * Parses the native ads of a server answer into NativeEntry objects that expose each entry's JSON
 * through the NativeDataSet getters. NativeCacheManager.cache fills the file paths and the
 * preCached flag. toJson writes the raw entry JSON back with a placement id in the shape parse
 * reads, but the file paths, flags and per-entry placementId are not carried along.
 */
package ly.persona.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ly.persona.sdk.model.NativeDataSet;

/**
 * The native ads of one server answer. The file paths are set when NativeCacheManager has stored
 * the assets.
 */
final class NativeAdData {

    /**
     * Keeps the order of the server array.
     */
    final List<NativeEntry> entries = new ArrayList<>();

    static NativeAdData parse(JSONObject json) {
        NativeAdData data = new NativeAdData();
        JSONArray array = json.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            data.entries.add(new NativeEntry(array.optJSONObject(i)));
        }
        return data;
    }

    JSONObject toJson(String placementId) throws JSONException {
        JSONArray array = new JSONArray();
        for (NativeEntry entry : entries) {
            array.put(entry.json);
        }
        // Serializes the JSON objects as they were parsed, not the fields set afterwards.
        return new JSONObject().put("placementId", placementId).put("entries", array);
    }

    static final class NativeEntry implements NativeDataSet {

        final JSONObject json;
        String placementId;
        /**
         * All start false; used backs wasUsed and preCached is set by NativeCacheManager.cache.
         */
        boolean clicked, used, preCached;
        String iconFilePath, imageFilePath, videoFilePath, privacyPolicyFilePath;

        NativeEntry(JSONObject json) {
            this.json = json;
        }

        private String s(String key) {
            // The isNull check makes both a missing key and an explicit JSON null give null, since
            // Android's optString would return the text "null" for a JSON null value.
            return json.isNull(key) ? null : json.optString(key, null);
        }

        @Override public String getCreativeType() { return s("creativeType"); }
        /**
         * A missing rating gives 0, and so does a missing reviews count.
         */
        @Override public float getRating() { return (float) json.optDouble("rating", 0); }
        @Override public long getReviews() { return json.optLong("reviews"); }
        @Override public String getAppName() { return s("appName"); }
        @Override public String getAppId() { return s("appId"); }
        @Override public String getAppDeveloper() { return s("appDeveloper"); }
        @Override public String getAppDescription() { return s("appDescription"); }
        @Override public String getIconUrl() { return s("iconUrl"); }
        @Override public String getImageUrl() { return s("imageUrl"); }
        @Override public String getVideoUrl() { return s("videoUrl"); }
        /**
         * The file path getters return null until NativeCacheManager.cache has stored the asset,
         * and stay null when storing failed.
         */
        @Override public String getImageFilePath() { return imageFilePath; }
        @Override public String getVideoFilePath() { return videoFilePath; }
        @Override public String getIconFilePath() { return iconFilePath; }
        @Override public String getCTA() { return s("cta"); }
        @Override public String getLandingPage() { return s("landingPage"); }
        @Override public String getPlacementId() { return placementId; }
        @Override public String getPrivacyPolicyUrl() { return s("privacyPolicyUrl"); }
        @Override public String getPrivacyPolicyImageUrl() { return s("privacyPolicyImageUrl"); }
        @Override public String getPrivacyPolicyFilePath() { return privacyPolicyFilePath; }
        @Override public String getAdId() { return s("adId"); }
        @Override public String getImpressionId() { return s("impressionId"); }
        /**
         * Needs both an app name and an impression id that are present and not JSON null.
         */
        @Override public boolean hasData() { return getAppName() != null && getImpressionId() != null; }
        @Override public boolean wasUsed() { return used; }
        @Override public boolean isPreCached() { return preCached; }
    }
}
