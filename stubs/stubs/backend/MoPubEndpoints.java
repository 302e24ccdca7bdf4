package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MoPub's ad server (host ads.mopub.com), which can't be had: not the real service. Its
 * ad request (/m/ad, posted by the MoPub SDK as JSON with the ad unit in "id") is answered with the
 * mediation of that ad unit in mopub.json beside this file: one custom event after another (the class
 * name of an adapter that MoPub creates by name, with its server extras), the n-th ad of a list (MoPub's
 * sequence number MAGIC_NO) starting with the n-th of them, so that a list shows each in turn; no ad for an
 * unknown unit;
 * the ad positions in a list (/m/pos, for server positioning) come from the same entry.
 * The SDK's start-up calls get their plain answers: the consent sync (/m/gdpr_sync: not a GDPR region)
 * and the install tracking (/m/open).
 */
public class MoPubEndpoints {

    public static void register() {
        on("/m/ad", false, c -> {
            JsonObject unit = unit(c);
            List<Object> responses = new ArrayList<>();
            if (unit != null) {
                List<JsonElement> events = new ArrayList<>();
                unit.getAsJsonArray("custom-events").forEach(events::add);
                JsonElement seq = JsonParser.parseString(c.body).getAsJsonObject().get("MAGIC_NO");
                Collections.rotate(events, -(seq == null ? 0 : seq.getAsInt()));
                for (JsonElement e : events) {
                    Map<String, String> metadata = new LinkedHashMap<>();
                    metadata.put("x-adtype", "custom");
                    metadata.put("x-custom-event-class-name", e.getAsJsonObject().get("x-custom-event-class-name").getAsString());
                    metadata.put("x-custom-event-class-data", e.getAsJsonObject().get("x-custom-event-class-data").toString());
                    Map<String, Object> response = new LinkedHashMap<>();
                    response.put("content", "");
                    response.put("metadata", metadata);
                    responses.add(response);
                }
            }
            return Collections.singletonMap("ad-responses", responses);
        });
        on("/m/pos", false, c -> {
            JsonObject unit = unit(c);
            return unit == null ? null : unit.get("positioning");
        });
        on("/m/gdpr_sync", false, c -> {
            Map<String, String> sync = new LinkedHashMap<>();
            for (String key : new String[]{"is_gdpr_region", "is_whitelisted", "current_vendor_list_version",
                    "current_privacy_policy_version"}) sync.put(key, "0");
            for (String key : new String[]{"current_vendor_list_link", "current_privacy_policy_link",
                    "current_vendor_list_iab_hash"}) sync.put(key, "");
            return sync;
        });
        on("/m/open", false, c -> "");
    }

    /** The mediation of the ad unit that the SDK names in the posted JSON ("id"), or null. */
    private static JsonObject unit(Call c) {
        String id = JsonParser.parseString(c.body).getAsJsonObject().get("id").getAsString();
        JsonObject units = JsonParser.parseReader(new InputStreamReader(
                MoPubEndpoints.class.getResourceAsStream("mopub.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        return units.has(id) ? units.getAsJsonObject(id) : null;
    }
}
