/*
 * Wraps one Location together with a flag telling a freshly obtained fix from a reused one, as the
 * location event handed to listeners.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.LocationEvent;

/**
 * A position from the device's location providers; changed when it is a fix that answered a
 * request, not one kept from before.
 */
public class GpsLocationEvent implements LocationEvent
{
    private final Location location;
    /**
     * Set by whoever creates the event. A true value means this fix answered a request.
     */
    private final boolean changed;

    public GpsLocationEvent(Location location, boolean changed)
    {
        this.location = location;
        this.changed = changed;
    }

    public Location getLocation()
    {
        return location;
    }

    public boolean isChanged()
    {
        return changed;
    }
}
