/*
 * Base matcher that accepts only the exact request object it was given, compared by reference
 * rather than by contents.
 */
package zen;

/**
 * Picks pending ad requests to drop: this one matches one request.
 */
public class RequestMatcher {
    private final AdRequest2 request;

    public RequestMatcher(AdRequest2 request) {
        this.request = request;
    }

    public boolean matches(AdRequest2 candidate) {
        return candidate == request;
    }
}
