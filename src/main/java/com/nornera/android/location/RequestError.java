/*
 * Failure of a position or scan request, made only through timeout or unavailable; the private
 * constructor keeps the reason one of those two strings.
 */
package com.nornera.android.location;

/**
 * A request for a position or a scan that could not be served: the source was unavailable, or
 * gave nothing in time.
 */
public class RequestError extends ServiceError
{
    private RequestError(String reason, int source)
    {
        super(reason, source);
    }

    public static RequestError timeout(int source)
    {
        return new RequestError("timeout", source);
    }

    public static RequestError unavailable(int source)
    {
        return new RequestError("unavailable", source);
    }
}
