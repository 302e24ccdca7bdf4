/*
 * Writes one line to the ads log for each banner event.
 */
package zen;

/**
 * Logs what happens to an ad card's banner (shown, clicked).
 */
public final class AdEventLogger {
    private static final Logger2 logger = Logger2.get("ads");

    private AdEventLogger() {}

    public static void log(String event, BannerAd banner) {
        // A null banner is written as a dash: event shown gives "shown -", or "shown direct 7" for
        // type direct and id 7.
        logger.log(event + " " + (banner == null ? "-" : banner.type + " " + banner.id));
    }
}
