/*
 * Lets the SDK's other modules ask the location module whether geofencing works on this device, by
 * handing the check to GeofencingSettings.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingSettings;

/**
 * What the location module tells the SDK's other modules.
 */
public class InLocoPrivate
{
    public static class Geofencing
    {
        /**
         * Whether geofences can be watched on this device.
         */
        public static boolean isAvailable(Context context)
        {
            return GeofencingSettings.isAvailable(context);
        }
    }
}
