/*
 * Stand-in for the bundled ad SDK's servers (com.nornera.android / in.ubee), an ad service that
 * can't be had: not the real service. On the hosts of the SDK's ApiEndpoints and APIConstants:
 * - ads config (sdk.adsvendor.example /v3/ads_config): the "config" of ad_service.json beside this
 *   file; the request (app id and device profile) is kept in table "ad_config_requests";
 * - ad request (ads.adplatform.example /api/v4/ad_for): answered with the first ad of
 *   ad_service.json for the request's "ad_unit_type" (and "ad_unit_id" where the ad names one), as
 *   {"ad_content_type", "ad"} and the entry's other fields (a rewarded ad's "reward"); none is an
 *   empty answer (no fill). Requests go to "ad_requests";
 * - the ads' video files (shop.adplatform.example /videos/NAME): the file of that name among the
 *   "videos" of ad_service.json (base64), a plain placeholder that no player decodes;
 * - analytics (sdk-analytics.adsvendor.example /ads/v1): each of the posted "records" is kept in
 *   "ad_analytics" (its event_type, and the record as JSON);
 * - critical errors (sdk-errors.adsdk.example /v1): the records go to "ad_errors";
 * - tracking (tracking.adsvendor.example): install, impression, click, page-view and video calls, which
 *   the ads' own urls name, go to "ad_tracking" (path and query).
 * Tests set what is served with setAds(json), and a failing config and ad server with fail(status).
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdServiceEndpoints {

    private static JsonObject data;

    private static int failStatus;

    public static void register() {
        on("/v3/ads_config", false, c -> {
            keep("ad_config_requests", c);
            if (failStatus != 0) throw new Refused(failStatus, "config server failure");
            return data().get("config");
        });
        on("/api/v4/ad_for", false, c -> {
            Map<String, String> request = keep("ad_requests", c);
            if (failStatus != 0) throw new Refused(failStatus, "ad server failure");
            JsonObject body = JsonParser.parseString(c.body).getAsJsonObject();
            String unit = body.has("ad_unit_type") ? body.get("ad_unit_type").getAsString() : "";
            for (JsonElement e : data().getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (unit.equals(ad.get("unit").getAsString()) && (!ad.has("ad_unit_id")
                        || ad.get("ad_unit_id").getAsString().equals(request.get("ad_unit_id")))) {
                    JsonObject answer = ad.deepCopy();
                    answer.remove("unit");
                    answer.remove("ad_unit_id");
                    return answer;
                }
            }
            return "";
        });
        on("/ads/v1", false, c -> records("ad_analytics", c));
        on("/v1", false, c -> records("ad_errors", c));
        on("/videos/", false, c -> {
            JsonElement video = data().getAsJsonObject("videos").get(c.path.substring("/videos/".length()));
            return video == null ? null : java.util.Base64.getDecoder().decode(video.getAsString());
        });
        for (String path : new String[]{"/install", "/fo", "/impression", "/click", "/page_view", "/video"}) {
            on(path, false, c -> {
                Map<String, String> row = new LinkedHashMap<>(c.params);
                row.put("path", c.path);
                table("ad_tracking").add(row);
                return "";
            });
        }
    }

    /** Serves these ads in place of ad_service.json's (null: the file's again). */
    public static synchronized void setAds(String adsJson) {
        data = null;
        if (adsJson != null) data().add("ads", JsonParser.parseString(adsJson).getAsJsonArray());
    }

    /** Makes the config and ad requests fail with this HTTP status (0: serve again). */
    public static void fail(int status) {
        failStatus = status;
    }

    private static synchronized JsonObject data() {
        if (data == null) {
            data = JsonParser.parseReader(new InputStreamReader(
                    AdServiceEndpoints.class.getResourceAsStream("ad_service.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    /** Keeps the top-level fields of a posted JSON object (nested values as JSON text). */
    private static Map<String, String> keep(String table, Call c) {
        Map<String, String> row = new LinkedHashMap<>();
        if (c.body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> f : JsonParser.parseString(c.body).getAsJsonObject().entrySet())
                row.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
        }
        table(table).add(row);
        return row;
    }

    private static String records(String table, Call c) {
        JsonArray records = JsonParser.parseString(c.body).getAsJsonObject().getAsJsonArray("records");
        for (JsonElement r : records) {
            JsonObject record = r.getAsJsonObject();
            Map<String, String> row = new LinkedHashMap<>();
            for (String key : new String[]{"event_type", "type", "tag", "error_msg"})
                if (record.has(key)) row.put(key, record.get(key).getAsString());
            row.put("record", record.toString());
            table(table).add(row);
        }
        return "";
    }
}
