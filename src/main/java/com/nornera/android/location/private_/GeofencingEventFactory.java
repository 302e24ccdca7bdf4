/*
 * Extracts the GeofencingEvent from a transition intent delivered by Play services, passing the
 * work straight to GeofencingEvent.fromIntent.
 */
package com.nornera.android.location.private_;

import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Reads the geofence transition that Play services put in a broadcast.
 */
public class GeofencingEventFactory
{
    public static GeofencingEvent fromIntent(Intent intent)
    {
        return GeofencingEvent.fromIntent(intent);
    }
}
