package stubs.backend;

import static stubs.backend.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the servers of the bundled location SDK (com.nornera.android.location), which can't
 * be had: not the real services. Its config (sdk.geovendor.example /v3/location_config) and the
 * geofences that the ad platform gives the app (ads.adplatform.example /api/v3/geofences) come
 * from location_sdk.json beside this file. What the SDK sends is kept: each request in table
 * location_requests (path, body), each visit (visits.geovendor.example /v2/notify) in table
 * location_visits, and each analytics record (sdk-analytics.geovendor.example /location/v1) in
 * table location_events (event_type, record).
 */
public class LocationSdkEndpoints {

    public static void register() {
        on("/v3/location_config", false, c -> {
            keep(c);
            return data().get("config");
        });
        on("/api/v3/geofences", false, c -> {
            keep(c);
            JsonObject answer = new JsonObject();
            answer.add("geofences", data().get("geofences"));
            return answer;
        });
        on("/v2/notify", false, c -> {
            keep(c);
            Map<String, String> visit = add("location_visits");
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.body).getAsJsonObject().entrySet()) {
                visit.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return "";
        });
        on("/location/v1", false, c -> {
            keep(c);
            for (JsonElement record : JsonParser.parseString(c.body).getAsJsonObject().getAsJsonArray("records")) {
                add("location_events", "event_type", record.getAsJsonObject().get("event_type").getAsString(),
                        "record", record.toString());
            }
            return "";
        });
    }

    private static void keep(Call c) {
        add("location_requests", "path", c.path, "body", c.body);
    }

    private static JsonObject data() {
        return JsonParser.parseReader(new InputStreamReader(
                LocationSdkEndpoints.class.getResourceAsStream("location_sdk.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
