/*
 * Integer error codes starting at 1; the class cannot be instantiated.
 */
package zen;

/**
 * Why the metrics id could not be had.
 */
public final class ErrorCodes {
    public static final int UNKNOWN = 1;
    public static final int NETWORK = 2;
    public static final int INVALID_RESPONSE = 3;

    private ErrorCodes() {}
}
