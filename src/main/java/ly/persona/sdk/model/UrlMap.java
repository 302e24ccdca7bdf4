package ly.persona.sdk.model;

import java.util.LinkedHashMap;

/** Query parameters in the order they were put. */
public class UrlMap<K, V> extends LinkedHashMap<K, V> {
}
