/*
 * Singleton for the whole process. requestToken fetches JSON from the server through its ApiClient
 * and, on any answer, stores the token and the placement list. isInitialized then needs both
 * Personaly's initialization and a non-empty token.
 */
package ly.persona.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the session with the ad server: the token from the app id and the app's placements.
 */
final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    final ApiClient client = new ApiClient();
    private volatile String token;
    private volatile List<PlacementConfig.Placement> placements = new ArrayList<>();

    static AdManager getInstance() {
        return INSTANCE;
    }

    boolean isInitialized() {
        return Personaly.isInitialized() && hasToken();
    }

    void requestToken() {
        JSONObject json = client.requestToken();
        if (json != null) {
            // optString with a null fallback leaves the token null when the key is missing, which
            // hasToken treats as having no session.
            token = json.optString("token", null);
            placements = ApiClient.placements(json);
        }
    }

    boolean hasToken() {
        return token != null && !token.isEmpty();
    }

    String getToken() {
        return token;
    }

    List<PlacementConfig.Placement> getPlacements() {
        return placements;
    }
}
