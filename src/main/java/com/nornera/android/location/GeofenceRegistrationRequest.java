/*
 * Pairs the geofences to register with the callback that receives the result, either location
 * samples or a failure.
 */
package com.nornera.android.location;

import com.nornera.android.location.private_.Geofence;
import com.nornera.android.location.private_.LocationSamples;

import java.util.Collection;

/**
 * Asks the geofencing service to register geofences; the callback gets the result.
 */
public class GeofenceRegistrationRequest
{
    private final Collection<Geofence> geofences;
    private final Callback<LocationSamples> callback;

    public GeofenceRegistrationRequest(Collection<Geofence> geofences, Callback<LocationSamples> callback)
    {
        // Stored as passed, not copied, so later changes to the caller's collection show through
        // getGeofences.
        this.geofences = geofences;
        this.callback = callback;
    }

    public Collection<Geofence> getGeofences()
    {
        return geofences;
    }

    public Callback<LocationSamples> getCallback()
    {
        return callback;
    }
}
