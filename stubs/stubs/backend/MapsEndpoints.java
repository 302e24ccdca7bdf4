/*
 * Stand-in endpoints of the app's backend for the maps: check-ins posted and listed (the nearby ones
 * within NEAR_KM), groups placed on the map, and users on the discovery map, whose own place is saved
 * when the app sends novaloc=true.
 * Tables: checkins, grupos (lat, lng, dono_fone, foto), usuarios.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MapsEndpoints {

    static final double NEAR_KM = 50;

    public static void register() {
        on("/zapmapa.php", true, c -> {
            List<Map<String, String>> rows = new ArrayList<>(table("checkins"));
            if (c.params.containsKey("lat")) {
                double lat = Double.parseDouble(c.need("lat")), lng = Double.parseDouble(c.need("lng"));
                if ("true".equals(c.get("proximos", ""))) rows.removeIf(r -> km(lat, lng, num(r, "lat"), num(r, "lng")) > NEAR_KM);
            }
            rows.sort(Comparator.comparingDouble(r -> -num(r, "timeStamp")));
            return checkins(pick(rows, "lat", "lng", "username", "msg", "id_usuario", "timeStamp"));
        });
        on("/php/zapmapa_postar.php", false, c -> {
            Double.parseDouble(c.need("lat"));
            Double.parseDouble(c.need("lng"));
            Map<String, String> user = find("usuarios", "id", c.need("id"));
            add("checkins", "id_usuario", c.need("id"), "lat", c.need("lat"), "lng", c.need("lng"), "msg", c.get("msg", ""),
                    "timeStamp", String.valueOf(System.currentTimeMillis()), "username", user == null ? "" : user.get("username"));
            Map<String, Object> answer = new java.util.LinkedHashMap<>();
            answer.put("postou", java.util.Collections.singletonList(java.util.Collections.singletonMap("resposta", "OK")));
            return answer;
        });
        on("/zapmapa_novo.php", true, c -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> g : table("grupos")) if (g.containsKey("lat") && !"1".equals(g.get("removido"))) rows.add(g);
            return checkins(pick(nearest(rows, c), "lat", "lng", "numero=dono_fone", "id_app", "web=foto"));
        });
        on("/zapmapa_novo_users2.php", true, c -> {
            String id = c.need("id"), sexo = c.get("sexo", "0");
            if ("true".equals(c.get("novaloc", ""))) {
                Map<String, String> me = find("usuarios", "id", id);
                if (me == null) me = add("usuarios", "id", id);
                for (String k : new String[]{"lat", "lng", "cidade", "estado", "pais"}) me.put(k, c.get(k, ""));
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> u : table("usuarios"))
                if (!id.equals(u.get("id")) && u.containsKey("lat") && ("0".equals(sexo) || sexo.equals(u.get("sexo")))) rows.add(u);
            return checkins(pick(nearest(rows, c), "fone", "lat", "lng", "id", "nome", "status", "username", "foto", "sexo"));
        });
    }

    private static List<Map<String, String>> nearest(List<Map<String, String>> rows, Call c) {
        double lat = Double.parseDouble(c.need("lat")), lng = Double.parseDouble(c.need("lng"));
        rows.sort(Comparator.comparingDouble(r -> km(lat, lng, num(r, "lat"), num(r, "lng"))));
        return rows;
    }

    private static Map<String, Object> checkins(List<Map<String, String>> rows) {
        return java.util.Collections.singletonMap("checkins", rows);
    }
}
