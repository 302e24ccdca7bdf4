/*
 * Parses server JSON for the app wall: parse keeps the page html and the impression id, and
 * Tracking parses the JSON string the page passes when one of its apps is clicked.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import org.json.JSONObject;

/** The app wall page of a placement. */
final class AppWall {

    String html;
    String impressionId;

    static AppWall parse(JSONObject json) {
        AppWall wall = new AppWall();
        wall.html = json.optString("html", null);
        wall.impressionId = json.optString("impressionId", null);
        // An empty or missing html means there is nothing to show, so the caller gets null rather
        // than an empty wall.
        return TextUtils.isEmpty(wall.html) ? null : wall;
    }

    /** What the page reports when an app of the wall is clicked (JSON with adId and clickUrl). */
    static final class Tracking {
        String adId;
        String clickUrl;

        static Tracking parse(String params) {
            try {
                JSONObject json = new JSONObject(params);
                Tracking t = new Tracking();
                t.adId = json.optString("adId", null);
                t.clickUrl = json.optString("clickUrl", null);
                return t;
            } catch (Exception e) {
                return null;
            }
        }

        static boolean isValid(Tracking tracking) {
            // Only an adId is needed to be valid; clickUrl may be absent.
            return tracking != null && !TextUtils.isEmpty(tracking.adId);
        }
    }
}
