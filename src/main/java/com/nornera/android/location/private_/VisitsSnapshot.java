/*
 * Set of access-point measurements captured at one timestamp, unchanged by this class after
 * construction. The collection is stored as passed, so later changes by the caller show through
 * the getter and in equals and hashCode.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Collection;

public class VisitsSnapshot {
    private Collection<AccessPointMeasure> accessPointMeasures;
    private long timestamp;

    public VisitsSnapshot(@NonNull Collection<AccessPointMeasure> accessPointMeasures, long timestamp) {
        this.accessPointMeasures = accessPointMeasures;
        this.timestamp = timestamp;
    }

    public Collection<AccessPointMeasure> getAccessPointMeasures() {
        return accessPointMeasures;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitsSnapshot that = (VisitsSnapshot) o;

        // Collection equality is delegated to the stored collection's own equals, so whether order
        // matters depends on the collection type passed in.
        return timestamp == that.timestamp
                && (accessPointMeasures != null ? accessPointMeasures.equals(that.accessPointMeasures) : that.accessPointMeasures == null);
    }

    @Override
    public int hashCode() {
        int result = accessPointMeasures != null ? accessPointMeasures.hashCode() : 0;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "WifiScan{" +
                "accessPointMeasures=" + accessPointMeasures +
                ", timestamp=" + timestamp +
                '}';
    }
}
