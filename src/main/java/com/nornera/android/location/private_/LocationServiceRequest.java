/*
 * Carries one position request to the location updater, made up of the handler that gets the
 * answer and a request type.
 */
package com.nornera.android.location.private_;

/**
 * Asks the location updater for a position. Type 1 asks the providers for a fresh fix; any other
 * type waits for one that comes anyway.
 */
public class LocationServiceRequest
{
    private final GpsLocationHandler handler;
    /**
     * Only 1 asks for a new fix. Any other value waits for a position that arrives anyway.
     */
    private final int type;

    public LocationServiceRequest(GpsLocationHandler handler, int type)
    {
        this.handler = handler;
        this.type = type;
    }

    public GpsLocationHandler getHandler()
    {
        return handler;
    }

    public int getType()
    {
        return type;
    }
}
