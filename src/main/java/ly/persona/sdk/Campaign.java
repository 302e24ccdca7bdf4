/*
 * Turns the "entries" array of a server answer into CampaignEntry objects keyed by their position,
 * each wrapping its JSON with getters that read fields on demand. NativeCacheManager fills
 * videoFilePath and playableHtml after downloading, getVideoHtml builds a page around the stored
 * video file, and setViewed marks an entry completed.
 */
package ly.persona.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import ly.persona.sdk.model.Impression;

/**
 * The video and playable campaigns of one server answer.
 */
final class Campaign {

    /**
     * Keys are the array positions 0 to n-1, so entries keep the server's order.
     */
    final SparseArray<CampaignEntry> entries = new SparseArray<>();

    static Campaign parse(JSONObject json) {
        Campaign campaign = new Campaign();
        JSONArray array = json.optJSONArray("entries");
        // The null check sits in the loop condition, so an answer without "entries" gives an empty
        // campaign instead of failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            campaign.entries.put(i, new CampaignEntry(array.optJSONObject(i)));
        }
        return campaign;
    }

    static boolean isValid(CampaignEntry entry) {
        // optString returns an empty string, not null, for a missing key, so the emptiness checks
        // are what reject entries without impressionId or adType.
        return entry != null && !TextUtils.isEmpty(entry.impressionId) && !TextUtils.isEmpty(entry.adType);
    }

    static final class CampaignEntry {

        final String adType, impressionId, orientation;
        final JSONObject json;
        String playableHtml, videoFilePath;
        private boolean viewed;

        CampaignEntry(JSONObject json) {
            this.json = json;
            adType = json.optString("adType");
            impressionId = json.optString("impressionId");
            // The null fallback makes orientation null when the key is absent, unlike adType and
            // impressionId, which become empty strings.
            orientation = json.optString("orientation", null);
        }

        boolean isVideo() {
            // Only the exact adType "rewardedVideo" counts as video; any other type, including an
            // empty one, does not.
            return "rewardedVideo".equals(adType);
        }

        boolean isRewarded() {
            return getImpression().isRewarded();
        }

        /** A campaign counts as completed once it has been viewed. */
        boolean isCompleted() {
            return viewed;
        }

        void setViewed(boolean viewed) {
            this.viewed = viewed;
        }

        Impression getImpression() {
            // A new Impression is built on every call; a missing rewardAmount becomes 0 and
            // missing text fields become empty strings.
            return new Impression(impressionId, adType, json.optString("rewardMethod"),
                    json.optString("adUnitType"), json.optInt("rewardAmount"));
        }

        String getVideoId() {
            return json.optString("videoId", null);
        }

        String getVideoUrl() {
            return json.optString("videoUrl", null);
        }

        String getPlayableUrl() {
            return json.optString("playableUrl", null);
        }

        /** A page that plays the stored video and reports its end to the activity's bridge. */
        String getVideoHtml() {
            // Bootstrap.toVideoUri points at the same file that NativeCacheManager.downloadVideo
            // renames a finished download to.
            return "<html><body style=\"margin:0;background:#000\"><video src=\"" + ly.persona.sdk.util.Bootstrap.toVideoUri(getVideoId())
                    + "\" autoplay playsinline style=\"width:100%;height:100%\" onended=\"Android.reportFinished()\""
                    + " onclick=\"Android.reportClick()\"></video></body></html>";
        }

        String getPlayableHtml() {
            // Stays null until NativeCacheManager.downloadPlayable has fetched the page.
            return playableHtml;
        }

        String getTrackingUrl() {
            return json.optString("trackingUrl", null);
        }

        String getAndroidAppId() {
            return json.optString("androidAppId", null);
        }
    }
}
