/*
 * Holds a latitude and longitude pair as an immutable value that compares field by field.
 */
package com.nornera.android.location.private_;

public class GpsFix {

    private double latitude;
    private double longitude;

    public GpsFix(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsFix gpsFix = (GpsFix) o;

        // Double.compare treats NaN as equal to NaN and +0.0 as different from -0.0, unlike ==.
        if (Double.compare(gpsFix.latitude, latitude) != 0) return false;
        return Double.compare(gpsFix.longitude, longitude) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The 64 bits of each double are folded to 32 by XOR of the high and low halves, and the
        // two results are combined with the multiplier 31.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "GpsFix{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
