/*
 * Stand-in endpoints of the app's own sponsored ads (not an ad network): one ad at a time per type and
 * language, the one shown least so far, with its impressions and clicks counted; the app's native ads
 * and the map ads nearest to the user.
 * Tables: anuncios (tipo grupo, canal or zap), anuncios_mapa.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdsEndpoints {

    public static void register() {
        on("/ads/showOne.php", false, c -> next(c.need("t"), c) == null ? new java.util.ArrayList<>()
                : Collections.singletonList(pick(next(c.need("t"), c), "id", "title", "image", "link", "desc")));
        on("/ads/zshowOne.php", false, c -> next("zap", c) == null ? "error"
                : Collections.singletonList(pick(next("zap", c), "id", "image", "txid", "title", "desc", "link", "real_link", "cta")));
        Endpoint count = c -> {
            String tipo = c.need("tipo");
            if (!tipo.matches("imp|click")) throw new Refused(400, "tipo " + tipo);
            Map<String, String> ad = find("anuncios", "id", c.need("id"));
            if (ad == null) throw new Refused(404, "no ad " + c.need("id"));
            ad.put(tipo, String.valueOf((long) num(ad, tipo) + 1));
            return "OK";
        };
        on("/ads/add.php", false, count);
        on("/ads/zadd.php", false, count);
        on("/deletePhotoAds.php", false, c -> {
            Map<String, String> ad = find("anuncios", "txid", c.need("txid"));
            if (ad == null) return "0";
            ad.put("image", "");
            return "OK";
        });
        on("/showMap", false, c -> {
            double lat = Double.parseDouble(c.need("lat")), lng = Double.parseDouble(c.need("lng"));
            List<Map<String, String>> rows = new ArrayList<>(table("anuncios_mapa"));
            if (rows.isEmpty()) return "error";
            rows.sort(Comparator.comparingDouble(r -> km(lat, lng, num(r, "lat"), num(r, "lng"))));
            Map<String, String> ad = pick(rows.get(0), "lat", "lng", "point_name", "point_photo", "descricao", "link", "cta");
            ad.put("distance", String.format(Locale.US, "%.1f", km(lat, lng, num(rows.get(0), "lat"), num(rows.get(0), "lng"))));
            return Collections.singletonList(ad);
        });
    }

    /** The ad of that type in the call's language (l) shown least so far, or null. */
    private static Map<String, String> next(String tipo, Call c) {
        Map<String, String> best = null;
        for (Map<String, String> ad : where("anuncios", "tipo", tipo))
            if (ad.get("lang").equals(c.get("l", ad.get("lang"))) && (best == null || num(ad, "imp") < num(best, "imp"))) best = ad;
        return best;
    }
}
