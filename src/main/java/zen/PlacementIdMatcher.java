/*
 * Matches every pending request whose placementId equals the stored id, instead of one request by
 * identity as the base class does. format always uses the English locale, so numbers render the
 * same on every device.
 */
package zen;

import java.util.Locale;

/**
 * Matches every pending ad request of one placement; also formats the kit's log and event texts.
 */
public class PlacementIdMatcher extends RequestMatcher {
    private final String placementId;

    public PlacementIdMatcher(String placementId) {
        super(null);
        this.placementId = placementId;
    }

    @Override
    public boolean matches(AdRequest2 candidate) {
        return placementId.equals(candidate.placementId);
    }

    public static String format(String format, Object[] args) {
        return String.format(Locale.ENGLISH, format, args);
    }
}
