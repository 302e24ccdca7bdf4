/*
 * Fixed metrics settings: a literal key, with logging off.
 */
package zen;

/**
 * The kit's metrics key, and whether its metrics log.
 */
public final class ApiKeys {
    private ApiKeys() {}

    public static String getApiKey() {
        return "zen-feed";
    }

    public static boolean isLogEnabled() {
        return false;
    }
}
