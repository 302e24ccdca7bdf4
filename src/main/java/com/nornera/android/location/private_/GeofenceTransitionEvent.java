/*
 * Carries one geofence transition as a ServiceEvent: the location, the transition type code and
 * the geofences involved, all set once in the constructor and exposed only through getters.
 * GeofencingManager builds one for each callback whose geofences triggered, and one more for
 * publishing.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.ServiceEvent;

import java.util.Collection;

public class GeofenceTransitionEvent implements ServiceEvent
{

    private Location location;

    private int transitionType;

    private Collection<Geofence> geofences;

    public GeofenceTransitionEvent(Location location, int transitionType, Collection<Geofence> geofences)
    {
        this.transitionType = transitionType;
        this.location = location;
        this.geofences = geofences;
    }

    public int getTransitionType()
    {
        return transitionType;
    }

    public Location getLocation()
    {
        return location;
    }

    public Collection<Geofence> getGeofences()
    {
        return geofences;
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares the int type first, then location and the collection null-safely, each through
        // its own equals method.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GeofenceTransitionEvent that = (GeofenceTransitionEvent) o;

        if (transitionType != that.transitionType)
            return false;
        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        return geofences != null ? geofences.equals(that.geofences) : that.geofences == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields with the multiplier 31, so it stays consistent with
        // equals.
        int result = transitionType;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
        return result;
    }
}
