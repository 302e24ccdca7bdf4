/*
 * Both static methods have empty bodies, so calls to them have no effect and may come in any
 * order.
 */
package zen;

/**
 * Sends the feed events reported so far; they are logged as they come (AdRequestBuilder.trackEvent).
 */
public final class Analytics {
    private Analytics() {}

    public static void flush() {
    }

    /** Nothing to set up: events are logged as they come. */
    public static void getInstance() {
    }
}
