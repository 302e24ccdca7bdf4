/*
 * Integer codes for the feed controller's overall state, from waiting at 0 to onboarding at 6.
 */
package zen;

/**
 * What the feed controller holds: the value of FeedController.state.
 */
public final class FeedState {
    public static final int WAITING = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int ERROR = 3;
    public static final int ERROR_DETAILS = 4;
    public static final int OFFLINE = 5;
    public static final int ONBOARDING = 6;

    private FeedState() {}
}
