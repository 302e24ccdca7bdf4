/*
 * Stand-ins for the ad services that the app's ad SDKs talk to, which can't be had: the Persona ad
 * server (path /persona, ly.persona.sdk), Appnext (/appnext, the Appnext stand-in in stubs/com/appnext),
 * the GarleNo online API (/online, host onlineapi.garleno.com) and the app's Appnext key
 * (/keyAppnext.php). They serve the ads of sdk_ads.json beside this file (loaded into the storage
 * again after each reset) and count what the SDKs report.
 * Tables: persona_placements, persona_ads, persona_reports (event, placement,
 * impression, ad, clickId), appnext_ads, appnext_keys, appnext_reports (event, banner), garleno_ads,
 * garleno_reports (event, id).
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkAdsEndpoints {

    public static void register() {
        on("/persona/token", false, c -> {
            seed();
            String app = c.need("appid");
            if (where("persona_placements", "app", app).isEmpty()) throw new Refused(403, "unknown app " + app);
            String token = "persona-" + app;
            List<Map<String, String>> placements = pick(where("persona_placements", "app", app), "type", "id");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("token", token);
            out.put("placements", placements);
            return out;
        });
        on("/persona/natives", false, c -> entries(c, "native"));
        on("/persona/campaigns", false, c -> {
            Map<String, Object> out = entries(c, "playable");
            for (Object o : (List<?>) out.get("entries")) {
                @SuppressWarnings("unchecked") Map<String, String> e = (Map<String, String>) o;
                e.put("adType", e.remove("kind"));
            }
            return out;
        });
        on("/persona/can_view", false, c -> Collections.singletonMap("canView", !ads(c).isEmpty()));
        on("/persona/playable", false, c -> "<html><body><h1>" + c.need("ad") + "</h1>"
                + "<button onclick=\"Android.reportClick()\">Install</button>"
                + "<button onclick=\"Android.reportFinished()\">Done</button></body></html>");
        on("/persona/report", false, c -> {
            token(c);
            add("persona_reports", "event", c.need("event"), "placement", c.get("placement", ""),
                    "impression", c.get("impression", ""), "ad", c.get("ad", ""), "clickId", c.get("clickId", ""));
            return "{}";
        });
        on("/persona/error", false, c -> {
            add("persona_reports", "event", "error", "message", c.get("message", ""));
            return "{}";
        });
        on("/appnext/ads", false, c -> {
            seed();
            List<Map<String, String>> ads = where("appnext_ads", "placement", c.get("placement", ""));
            int count = Integer.parseInt(c.get("count", "1"));
            return pick(ads.subList(0, Math.min(count, ads.size())),
                    "bannerId", "campaignId", "title", "description", "imageUrl", "videoUrl", "storeUrl");
        });
        on("/appnext/track", false, c -> {
            add("appnext_reports", "event", c.need("event"), "banner", c.need("banner"));
            return "OK";
        });
        on("/appnext/privacy", false, c -> "<html><body>Privacy</body></html>");
        on("/keyAppnext.php", false, c -> {
            seed();
            List<Map<String, String>> keys = table("appnext_keys");
            return keys.isEmpty() ? "" : keys.get((int) (Math.random() * keys.size())).get("key");
        });
        on("/online", false, c -> {
            seed();
            String token = garlenoToken(c);
            if (token == null) throw new Refused(401, "no access token");
            List<Map<String, Object>> ads = new ArrayList<>();
            for (Map<String, String> ad : where("garleno_ads", "token", token)) {
                Map<String, Object> app = new LinkedHashMap<>();
                app.put("app_name", ad.get("app_name"));
                app.put("app_description", ad.get("app_description"));
                app.put("app_cta", ad.get("app_cta"));
                app.put("app_rating", Double.parseDouble(ad.get("app_rating")));
                app.put("app_icon", ad.get("app_icon"));
                app.put("app_store_page", ad.get("app_store_page"));
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("creatives", map("image_dimensions", "1200x627", "image_url", ad.get("image_url")));
                one.put("app_info", app);
                String base = "http://" + System.getProperty("zapzap.backend") + "/online/track?id=" + ad.get("id");
                one.put("tracking_urls", map("impression_url", base + "&event=impression", "click_url", base + "&event=click"));
                ads.add(one);
            }
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("ads", ads);
            return Collections.singletonMap("ad_units", Collections.singletonList(unit));
        });
        on("/online/track", false, c -> {
            add("garleno_reports", "event", c.need("event"), "id", c.need("id"));
            return "OK";
        });
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The access token of a GarleNo request: its JSON body arrives as the one key of the form. */
    private static String garlenoToken(Call c) {
        for (String key : c.params.keySet()) {
            if (key.trim().startsWith("{")) {
                JsonObject body = JsonParser.parseString(key).getAsJsonObject();
                return body.has("access_token") ? body.get("access_token").getAsString() : null;
            }
        }
        return null;
    }

    /** A token is "persona-" and the id of an app that has placements. */
    private static void token(Call c) {
        String token = c.get("token", "");
        if (!token.startsWith("persona-") || where("persona_placements", "app", token.substring(8)).isEmpty())
            throw new Refused(401, "bad token");
    }

    private static List<Map<String, String>> ads(Call c) {
        seed();
        token(c);
        return where("persona_ads", "placement", c.need("placement"));
    }

    /** Up to count ads of the placement of that kind, each with a new impression id. */
    private static Map<String, Object> entries(Call c, String kind) {
        List<Object> out = new ArrayList<>();
        int count = Integer.parseInt(c.get("count", "1"));
        for (Map<String, String> ad : ads(c)) {
            if (out.size() < count && kind.equals(ad.get("kind"))) {
                Map<String, String> e = new HashMap<>(ad);
                e.put("impressionId", UUID.randomUUID().toString());
                add("persona_reports", "event", "served", "placement", ad.get("placement"), "impression", e.get("impressionId"),
                        "ad", ad.get("adId"), "clickId", "");
                out.add(e);
            }
        }
        return Collections.singletonMap("entries", out);
    }

    /** Loads sdk_ads.json into the storage unless it is there since the last reset. */
    private static void seed() {
        synchronized (lock()) {
            if (find("sdk_ads_seeded", "v", "1") != null) return;
            add("sdk_ads_seeded", "v", "1");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                    SdkAdsEndpoints.class.getResourceAsStream("sdk_ads.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
                for (JsonElement r : t.getValue().getAsJsonArray()) {
                    List<String> kv = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> f : r.getAsJsonObject().entrySet()) {
                        kv.add(f.getKey());
                        kv.add(f.getValue().getAsString().replace("{backend}", System.getProperty("zapzap.backend")));
                    }
                    add(t.getKey(), kv.toArray(new String[0]));
                }
            }
        }
    }
}
