/*
 * Integer codes for the feed's load progress, kept as plain constants.
 */
package zen;

/**
 * Where the feed's latest load stands: the value of FeedController.loadState, shown by the feed's
 * status button. 0 is idle.
 */
public final class FeedLoadState {
    /**
     * Three families follow: loading, error and no network. Each has NEW and NEXT variants, and 0
     * is left free for idle.
     */
    public static final int LOADING_INITIAL = 1;
    public static final int LOADING_NEW = 2;
    public static final int LOADING_NEXT = 3;
    public static final int LOADED_NEW = 4;
    public static final int ERROR = 5;
    public static final int ERROR_NEW = 6;
    public static final int ERROR_NEXT = 7;
    public static final int ERROR_MESSAGE = 8;
    public static final int NO_NET = 9;
    public static final int NO_NET_NEW = 10;
    public static final int NO_NET_NEXT = 11;

    private FeedLoadState() {}
}
