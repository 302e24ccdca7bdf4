/*
 * Immutable pair of a reason string and a numeric source for a failed operation.
 */
package com.nornera.android.location;

/**
 * Why a location service's operation or request failed, and which part failed.
 */
public class ServiceError
{
    private final String reason;
    private final int source;

    protected ServiceError(String reason, int source)
    {
        this.reason = reason;
        this.source = source;
    }

    public static ServiceError generic()
    {
        // Source 0 is the code for a service, so a generic error never names the scanner or the
        // updater.
        return new ServiceError("generic", 0);
    }

    public String getReason()
    {
        return reason;
    }

    /**
     * The part that failed: 0 a service, 4 the Wi-Fi scanner, 5 the location updater.
     */
    public int getSource()
    {
        return source;
    }
}
