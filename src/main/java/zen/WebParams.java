/*
 * Builds request headers in two steps: headers starts a map holding the app's package name, and
 * fill adds language, device model and, when the config has one, the clid. Both steps write into
 * the same caller-owned HashMap.
 */
package zen;

import android.content.Context;
import android.os.Build;

import com.yandex.zenkit.Zen;

import java.util.HashMap;
import java.util.Locale;

/**
 * The HTTP headers the kit sends with the pages it opens: who asks, in which language.
 */
public final class WebParams {
    private WebParams() {}

    public static HashMap<String, String> headers(Context context) {
        HashMap<String, String> h = new HashMap<>();
        h.put("X-Zen-Client", context.getPackageName());
        return h;
    }

    /** Adds what the config and device say about the reader. */
    public static void fill(HashMap<String, String> headers) {
        // toLanguageTag gives BCP 47 form, for example en-US for a US English locale.
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        headers.put("X-Zen-Device", Build.MODEL);
        // With no config, or no clid, the header is left out rather than sent empty. Like every
        // put here, it overwrites an earlier value under the same key.
        if (Zen.getConfig() != null && Zen.getConfig().getZenClid() != null) {
            headers.put("X-Zen-Clid", Zen.getConfig().getZenClid());
        }
    }
}
