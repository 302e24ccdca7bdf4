/*
 * Turns geofences into their string ids in iteration order, either from the module's own Geofence
 * objects or from Play services' ones.
 */
package com.nornera.android.location.geofencing;

import com.nornera.android.location.private_.Geofence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The ids of the location module's geofences and of the ones Play services reports.
 */
public class GeofenceUtils
{
    /**
     * Duplicates are kept; a null collection throws NullPointerException.
     */
    public static List<String> getGeofenceIds(Collection<Geofence> geofences)
    {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences)
        {
            ids.add(geofence.getGeofenceId());
        }
        return ids;
    }

    public static List<String> getRequestIds(List<com.google.android.gms.location.Geofence> geofences)
    {
        List<String> ids = new ArrayList<>();
        // A null list yields an empty list instead of throwing.
        if (geofences != null)
        {
            for (com.google.android.gms.location.Geofence geofence : geofences)
            {
                ids.add(geofence.getRequestId());
            }
        }
        return ids;
    }
}
