/*
 * Adds per-ad server params to AdContainer: setServerParams fills the map and returns the concrete
 * type for chaining, and the getServerParams override makes AdContainer's reports send these
 * params.
 */
package ly.persona.sdk;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.listener.AdListener;

/**
 * An ad that the SDK loads itself; the server params set by the app go with its reports.
 */
public abstract class AdBase<T extends AdBase, L extends AdListener> extends AdContainer<T, L> {

    private final Map<String, String> serverParams = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T setServerParams(Map<String, String> params) {
        // Cleared first, so each call replaces the params rather than merging them; a null
        // argument just empties the map.
        serverParams.clear();
        if (params != null) {
            serverParams.putAll(params);
        }
        return (T) this;
    }

    @Override
    Map<String, String> getServerParams() {
        return serverParams;
    }
}
