/*
 * Immutable pair of a ResultStatus and a raw list of ads. It can only be created through the of
 * factory, because the constructor is private.
 */
package zen;

import java.util.List;

/**
 * How an ad request was resolved, and the ads it got.
 */
public class RequestResult {
    public final ResultStatus status;
    public final List ads;

    private RequestResult(ResultStatus status, List ads) {
        this.status = status;
        this.ads = ads;
    }

    public static RequestResult of(ResultStatus status, List ads) {
        return new RequestResult(status, ads);
    }
}
