/*
 * Builds a request URL by appending query parameters to a base and path; null values are skipped,
 * other values are written with String.valueOf, in the map's iteration order, which UrlMap keeps
 * as insertion order.
 */
package ly.persona.sdk;

import android.net.Uri;

import java.util.Map;

/** A base address and path with query parameters. */
final class UrlBuilder {

    private final Uri.Builder builder;

    UrlBuilder(String base, String path) {
        builder = Uri.parse(base + path).buildUpon();
    }

    UrlBuilder addParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) {
                    builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return this;
    }

    String build() {
        return builder.build().toString();
    }
}
