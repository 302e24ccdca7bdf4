/*
 * Judges two location scans by the distance between their GPS fixes, using the ScanComparator
 * codes. It returns 0 when either scan or either fix is missing, 1 when the fixes lie within
 * maxDistance, and 2 otherwise.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

public class GpsDistanceComparator implements ScanComparator<EventLocation> {

    private float maxDistance;

    public GpsDistanceComparator(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    @Override
    public int compare(@Nullable EventLocation scan1, @Nullable EventLocation scan2) {
        if(scan1 == null || scan2 == null){
            return 0;
        }

        GpsFix gpsFix1 = scan1.getGpsFix();
        GpsFix gpsFix2 = scan2.getGpsFix();
        if(gpsFix1 == null || gpsFix2 == null){
            return 0;
        }

        // The bound is inclusive. With maxDistance 50, a distance of exactly 50 gives 1 and 50.1
        // gives 2.
        return (DistanceCalculator.distanceMeters(
                gpsFix1.getLatitude(),
                gpsFix1.getLongitude(),
                gpsFix2.getLatitude(),
                gpsFix2.getLongitude()) <= maxDistance)
                    ? 1
                    : 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsDistanceComparator that = (GpsDistanceComparator) o;

        return Float.compare(that.maxDistance, maxDistance) == 0;
    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f hash to 0, because -0.0f == +0.0f; any other value hashes to its
        // bit pattern.
        return (maxDistance != +0.0f ? Float.floatToIntBits(maxDistance) : 0);
    }
}
