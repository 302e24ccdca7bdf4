/*
 * Base class for the receiver of a single position request. Subclasses implement either the
 * position callback or the error callback, and the owner ties the handler to whoever asked.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.RequestError;

/**
 * Gets the answer to one request for a position: the position, or why there is none.
 */
public abstract class GpsLocationHandler
{
    /**
     * An opaque tag that is only stored and returned. Which object fills it is up to the caller,
     * and it is never read here.
     */
    private final Object owner;

    public GpsLocationHandler(Object owner)
    {
        this.owner = owner;
    }

    public Object getOwner()
    {
        return owner;
    }

    public abstract void onLocation(Location location, boolean changed);

    public abstract void onRequestError(RequestError error);
}
