/*
 * Merges several Wi-Fi snapshot comparators into one: compare returns the first non-zero verdict,
 * or 0 when every comparator returns 0 or none were given.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CompositeWifiScanComparator {

    /**
     * This is a HashSet, so comparators that are equal are kept only once, and they are visited in
     * the set's order, not in argument order.
     */
    private Set<ScanComparator<VisitsSnapshot>> comparators = new HashSet<>();

    @SafeVarargs
    public CompositeWifiScanComparator(ScanComparator<VisitsSnapshot>... comparators) {
        if(comparators != null){
            Collections.addAll(this.comparators, comparators);
        }
    }

    public int compare(@Nullable VisitsSnapshot scan1, @Nullable VisitsSnapshot scan2) {
        int result;
        for (ScanComparator<VisitsSnapshot> comparator : comparators) {
            result = comparator.compare(scan1, scan2);
            if (result != 0) return result;
        }
        return 0;
    }
}
