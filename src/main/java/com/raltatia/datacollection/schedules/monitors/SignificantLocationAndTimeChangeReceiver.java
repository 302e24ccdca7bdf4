/*
 * Decides whether the device has moved, or time has passed, enough to matter. It compares new
 * values against the last location and time kept by PreferenceManager. The static checks only read
 * the stored values, so callers must call saveLocation and saveTime to move the baseline forward.
 * start and stop only toggle the instance active flag, which these static checks do not read.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.location.Location;

import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.utils.PreferenceManager;

public class SignificantLocationAndTimeChangeReceiver implements EventMonitor {

    public boolean active = false;

    private SignificantLocationAndTimeChangeReceiver() {
    }

    private static SignificantLocationAndTimeChangeReceiver sSingleton;

    public static SignificantLocationAndTimeChangeReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new SignificantLocationAndTimeChangeReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        active = true;
    }

    @Override
    public final void stop() {
        active = false;
    }

    public static boolean isMovedSignificantly(LatLng newLatLng) {
        LatLng oldLatLng = PreferenceManager.getLastLocation();
        float[] diff = new float[1];

        // distanceBetween writes the distance in metres into diff[0]. For example, points 45 m
        // apart give 45 > 30, so the move counts.
        android.location.Location.distanceBetween(newLatLng.latitude, newLatLng.longitude, oldLatLng.latitude, oldLatLng.longitude, diff);

        float radius = 30f; // metres

        return diff[0] > radius;
    }

    public static boolean isTimeChangeSignificant(long newTimestamp) {
        // A new timestamp earlier than the stored one, such as after a clock change, is never
        // treated as significant.
        if (newTimestamp < PreferenceManager.getLastTime()) {
            // time has moved backwards
            return false;
        }

        long diff = newTimestamp - PreferenceManager.getLastTime();
        // This is 600,000 ms. A gap of exactly ten minutes already qualifies because the check
        // uses >=.
        long thresholdMs = 1000 * 60 * 10; // 10 mins

        return diff >= thresholdMs;
    }

    public static void saveLocation(LatLng latLng) {
        PreferenceManager.saveLastLocation(latLng);
    }

    public static void saveTime(long timestamp) {
        PreferenceManager.saveLastTime(timestamp);
    }

    public static class LatLng {
        public double latitude;
        public double longitude;

        public LatLng(Location location) {
            // A null location leaves both fields at 0.0.
            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
            }
        }

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
