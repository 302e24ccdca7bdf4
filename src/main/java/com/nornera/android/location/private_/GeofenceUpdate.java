package com.nornera.android.location.private_;

import com.nornera.android.location.ServiceEvent;

import java.util.Collection;

/**
 * This class is delivered to the callbacks of
 * Geofence registration/removal operations to
 * inform status of the performed operation.
 *
 */
public class GeofenceUpdate implements ServiceEvent
{

    /**
     * Status code of the registration or removal operation, kept as given.
     */
    private int code;

    /**
     * Geofences the operation applied to; the reference is stored as passed, not copied.
     */
    private Collection<Geofence> geofences;

    public GeofenceUpdate(int code, Collection<Geofence> geofences)
    {
        this.code = code;
        this.geofences = geofences;
    }

    public int getCode()
    {
        return code;
    }

    public Collection<Geofence> getGeofences()
    {
        return geofences;
    }

}
