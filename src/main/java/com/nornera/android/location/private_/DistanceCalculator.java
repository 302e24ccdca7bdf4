/*
 * Computes the distance in meters between two latitude/longitude points with Android's
 * Location.distanceBetween.
 */
package com.nornera.android.location.private_;

import android.location.Location;

/**
 * Distance along the earth's surface between two coordinates.
 */
public class DistanceCalculator
{
    public static double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2)
    {
        // distanceBetween writes the distance into the first slot, and a one-element array asks
        // for no bearings.
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }
}
