/*
 * Two independent checks. isAvailable asks the Play services helper whether the geofencing classes
 * are present, and isEnabled reads the flag of the visit manager config from the location
 * dependencies.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.location.private_.LocationServices;

/**
 * Whether geofences can be watched on this device (Play services with its geofencing) and whether
 * the location config turns the visit manager, which watches them, on.
 */
public class GeofencingSettings
{
    public static boolean isAvailable(Context context)
    {
        return GooglePlayServicesHelper.isGeofenceClassAvailable(context);
    }

    public static boolean isEnabled(Context context)
    {
        return LocationServices.getLocationDependencies().getVisitManagerConfig().isEnabled();
    }
}
