package com.nornera.android.ads.util;

import android.content.Context;

import com.nornera.android.core.util.DependencyHelper;
import com.nornera.android.location.InLocoPrivate;

/**
 * Detects whether the location module is available.
 */
public class LocationAvailability
{
    /**
     * Null means not yet checked; after the first call it holds the answer for the process
     * lifetime.
     */
    private static Boolean cachedAvailability;

    /**
     * Verifies if the location module is present. The result is cached.
     * @return true if the location module class is available, otherwise false.
     */
    public static synchronized boolean isLocationModuleAvailable()
    {
        if (cachedAvailability == null)
        {
            try
            {
                cachedAvailability = DependencyHelper.isClassAvailable("com.nornera.android.location.InLoco");
            }
            catch (Exception e)
            {
                // A lookup error counts as unavailable, and that result is cached as well.
                cachedAvailability = false;
            }
        }
        return cachedAvailability.booleanValue();
    }

    /**
     * Verify if geofencing can be used on the device.
     * @param context Application' context
     * @return true if the location module is present and geofencing is available
     */
    public static boolean isGeofencingAvailable(Context context)
    {
        // Short-circuit keeps InLocoPrivate from being touched when the location module is absent.
        return isLocationModuleAvailable() && InLocoPrivate.Geofencing.isAvailable(context);
    }


}
