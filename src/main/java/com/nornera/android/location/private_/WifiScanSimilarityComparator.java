/*
 * Judges two Wi-Fi snapshots by their access points, using the ScanComparator codes. It returns 0
 * when either snapshot or its measure collection is missing, 1 when they are similar and 2 when
 * not. Two snapshots count as similar in either of two cases. In the first, the access points
 * picked by FirstActiveFinder.findFirstActive have the same BSSID. In the second,
 * Utils.intersectionRatio of their BSSID sets exceeds the threshold.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WifiScanSimilarityComparator implements ScanComparator<VisitsSnapshot> {

    private float similarityThreshold;

    public WifiScanSimilarityComparator(float similarityThreshold) {
        this.similarityThreshold = similarityThreshold;
    }

    @Override
    public int compare(@Nullable VisitsSnapshot snapshot1, @Nullable VisitsSnapshot snapshot2) {
        if (snapshot1 == null || snapshot2 == null) {
            return 0;
        }
        Collection<AccessPointMeasure> accessPoints1 = snapshot1.getAccessPointMeasures();
        Collection<AccessPointMeasure> accessPoints2 = snapshot2.getAccessPointMeasures();
        if (accessPoints1 == null || accessPoints2 == null) {
            return 0;
        }
        boolean similarStrongestBssid = sameStrongestBssid(accessPoints1, accessPoints2);
        // The test is strictly greater. With a threshold of 0.5, a ratio of exactly 0.5 gives 2
        // unless the picked BSSIDs match.
        boolean similarBssid = bssidIntersectionRatio(accessPoints1, accessPoints2) > similarityThreshold;
        return (similarStrongestBssid || similarBssid)
                ? 1
                : 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiScanSimilarityComparator that = (WifiScanSimilarityComparator) o;

        return Float.compare(that.similarityThreshold, similarityThreshold) == 0;
    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f hash to 0, because -0.0f == +0.0f; any other threshold hashes to
        // its bit pattern.
        return (similarityThreshold != +0.0f ? Float.floatToIntBits(similarityThreshold) : 0);
    }

    /**
     * Returns false when the first snapshot yields no picked access point or a null BSSID, even if
     * the second yields the same.
     */
    private boolean sameStrongestBssid(@NonNull Collection<AccessPointMeasure> accessPoints1, @NonNull Collection<AccessPointMeasure> accessPoints2) {
        String bssid1 = strongestBssid(accessPoints1);
        String bssid2 = strongestBssid(accessPoints2);
        return bssid1 != null && bssid1.equals(bssid2);
    }

    private float bssidIntersectionRatio(Collection<AccessPointMeasure> accessPoints1, Collection<AccessPointMeasure> accessPoints2) {
        Set<String> bssids1 = bssids(accessPoints1);
        Set<String> bssids2 = bssids(accessPoints2);
        return Utils.intersectionRatio(bssids1, bssids2);
    }


    /**
     * Returns null both when no access point is picked and when the picked one has a null BSSID.
     */
    @Nullable
    private String strongestBssid(@NonNull Collection<AccessPointMeasure> accessPoints) {
        AccessPointMeasure strongestAccessPoint = FirstActiveFinder.findFirstActive(accessPoints);
        return strongestAccessPoint != null
                ? strongestAccessPoint.getBssid()
                : null;
    }

    /**
     * Duplicate BSSIDs collapse into one entry, and null BSSIDs are kept as a single null element.
     */
    private Set<String> bssids(Collection<AccessPointMeasure> accessPoints) {
        Set<String> bssids = new HashSet<>();
        for (AccessPointMeasure accessPoint : accessPoints) {
            bssids.add(accessPoint.getBssid());
        }
        return bssids;
    }

}
