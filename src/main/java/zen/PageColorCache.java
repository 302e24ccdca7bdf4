/*
 * Process-wide singleton over a private preferences file: the constructor copies every integer
 * entry into the map, callers use that map, and flush() writes the whole map back only when dirty
 * is set, which callers must set after adding a colour.
 */
package zen;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The colour of each site's pages (from its favicon), kept across runs so the browser screen
 * takes it at once.
 */
public class PageColorCache {
    private static PageColorCache instance;

    private final SharedPreferences prefs;
    public final HashMap<String, Integer> colors = new HashMap<>();
    public boolean dirty;

    private PageColorCache(Context context) {
        prefs = context.getSharedPreferences("zen_page_colors", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Values of other types are skipped, so they never reach the map.
            if (e.getValue() instanceof Integer) {
                colors.put(e.getKey(), (Integer) e.getValue());
            }
        }
    }

    public static synchronized PageColorCache getInstance(Context context) {
        if (instance == null) {
            // Storing the application context keeps the singleton from holding an activity.
            instance = new PageColorCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Pages of one host share a colour. */
    public static String keyForUrl(String url) {
        // A null URL, or one in which Uri.parse finds no host, maps to the empty key.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** Saves the colours learnt since the last save. */
    public static synchronized void flush() {
        if (instance != null && instance.dirty) {
            SharedPreferences.Editor editor = instance.prefs.edit();
            for (Map.Entry<String, Integer> e : instance.colors.entrySet()) {
                editor.putInt(e.getKey(), e.getValue());
            }
            // apply() saves in the background, and dirty is cleared right away.
            editor.apply();
            instance.dirty = false;
        }
    }
}
