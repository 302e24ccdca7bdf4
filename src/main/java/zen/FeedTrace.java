/*
 * Static helpers that mark named sections in the system trace and log single points under the
 * "trace" logger.
 */
package zen;

/**
 * Marks the feed's setup in the system trace.
 */
public final class FeedTrace {
    private static final Logger2 logger = Logger2.get("trace");

    private FeedTrace() {}

    /**
     * Each begin needs a matching end with the same name.
     */
    public static void beginSection(String name) {
        Trace.begin(name);
    }

    public static void endSection(String name) {
        Trace.end(name);
    }

    public static void event(String name) {
        logger.log(name);
    }

    public static void mark(String name) {
        logger.log(name);
    }
}
