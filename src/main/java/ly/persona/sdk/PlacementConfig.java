/*
 * Turns the server's placement list into Placement objects with a type and an id, in array order;
 * a null array gives an empty list, and missing keys become empty strings.
 */
package ly.persona.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app's placements as the server lists them. */
final class PlacementConfig {

    static final class Placement {
        String type;
        String id;
    }

    static List<Placement> parse(JSONArray array) {
        List<Placement> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Placement p = new Placement();
            p.type = o.optString("type");
            p.id = o.optString("id");
            list.add(p);
        }
        return list;
    }
}
