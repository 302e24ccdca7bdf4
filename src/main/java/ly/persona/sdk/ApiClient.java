/*
 * Every request is an HTTP GET that UrlBuilder builds from the server base and a path, carrying
 * the common params from params plus any params of that call. getText does the blocking fetch and
 * get parses the body as JSON. Any failure, whether network, a status other than 200 or bad JSON,
 * is logged and becomes null, so the typed methods return null or false instead of throwing. Since
 * these are network calls, Android requires them to run off the main thread, as AdContainer does
 * through TaskRunner.
 */
package ly.persona.sdk;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import ly.persona.sdk.model.UrlMap;

/**
 * Talks to the ad server (ServerUrls.PERSONA): token and placements, campaigns, native ads, the
 * app wall, popup offers, and the reports of impressions, clicks and errors. Every call sends the
 * app id, the user and the token.
 */
final class ApiClient {

    static String getText(String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 15 s to read, so a stalled server cannot block a worker thread
            // forever.
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            // Any status other than 200 counts as a failure and gives null.
            if (c.getResponseCode() != 200) {
                Logger2.warn("HTTP " + c.getResponseCode() + " " + url);
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream; bytes are copied in chunks of up to
                // 4096 until read returns anything not above 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Logger2.error("GET " + url, e);
            return null;
        }
    }

    /**
     * Common params of every call; the token is whatever AdManager holds, which is null before the
     * first token answer.
     */
    private UrlMap<String, Object> params(String placementId) {
        UrlMap<String, Object> map = new UrlMap<>();
        map.put("appid", Personaly.CONFIG.getAppId());
        map.put("userid", Personaly.CONFIG.getUserId());
        map.put("google_aid", Personaly.CONFIG.getAdvertisingId());
        map.put("token", AdManager.getInstance().getToken());
        map.put("placement", placementId);
        return map;
    }

    private JSONObject get(String path, Map<String, Object> params) {
        String text = getText(new UrlBuilder(ServerUrls.PERSONA, path).addParams(params).build());
        try {
            // Null text from a failed fetch short-circuits; a body that is not JSON throws here
            // and is logged as a bad answer.
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            Logger2.error("bad answer from " + path, e);
            return null;
        }
    }

    JSONObject requestToken() {
        // No placement is sent, since this answer carries the placement list itself.
        return get("/token", params(null));
    }

    Campaign fetchCampaign(String placementId, int count, Collection<String> cachedKeys) {
        UrlMap<String, Object> p = params(placementId);
        p.put("count", count);
        // Cached impression ids are sent comma-joined, so [a, b] becomes "a,b" and an empty
        // collection becomes an empty string.
        p.put("cached", TextUtils.join(",", cachedKeys));
        JSONObject json = get("/campaigns", p);
        return json == null ? null : Campaign.parse(json);
    }

    boolean canView(String placementId) {
        JSONObject json = get("/can_view", params(placementId));
        // A missing field or a failed call both read as false.
        return json != null && json.optBoolean("canView");
    }

    NativeAdData requestNative(String placementId, int count, String creativeType, Collection<String> excluded) {
        UrlMap<String, Object> p = params(placementId);
        p.put("count", count);
        p.put("creative", creativeType);
        p.put("exclude", TextUtils.join(",", excluded));
        JSONObject json = get("/natives", p);
        return json == null ? null : NativeAdData.parse(json);
    }

    AppWall getAppWall(String placementId) {
        JSONObject json = get("/app_wall", params(placementId));
        return json == null ? null : AppWall.parse(json);
    }

    PopupOffer fetchPopupOffer(String placementId) {
        JSONObject json = get("/popup_offer", params(placementId));
        return json == null ? null : PopupOffer.parse(json);
    }

    void report(String event, String placementId, String impressionId, String adId, Map<String, String> extra) {
        UrlMap<String, Object> p = params(placementId);
        p.put("event", event);
        p.put("impression", impressionId);
        p.put("ad", adId);
        // The extra server params are added after the fixed ones.
        if (extra != null) {
            p.putAll(extra);
        }
        get("/report", p);
    }

    /**
     * Logs locally, then sends the message and the throwable's toString, joined by ": ", to
     * /error.
     */
    void reportError(Throwable t, String message) {
        Logger2.error(message, t);
        UrlMap<String, Object> p = params(null);
        p.put("message", message + ": " + t);
        get("/error", p);
    }

    static java.util.List<PlacementConfig.Placement> placements(JSONObject json) {
        // A null json or a missing array passes null on to PlacementConfig.parse.
        JSONArray array = json == null ? null : json.optJSONArray("placements");
        return PlacementConfig.parse(array);
    }
}
