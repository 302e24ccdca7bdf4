/*
 * Integer result codes numbered 0 to 5; the private constructor means the class only ever holds
 * these constants.
 */
package zen;

/**
 * What an ads manager tells its listener about a request.
 */
public final class ResultCode {
    public static final int READY = 0;
    public static final int LOADED = 1;
    public static final int FROM_CACHE = 2;
    public static final int EMPTY = 3;
    public static final int NOT_AVAILABLE = 4;
    public static final int DROPPED = 5;

    private ResultCode() {}
}
