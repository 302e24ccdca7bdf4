/*
 * Merges several location-scan comparators into one: compare returns the first non-zero verdict,
 * or 0 when every comparator returns 0 or none were given.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CompositeGpsScanComparator {

    /**
     * This is a HashSet, so comparators that are equal are kept only once, and they are visited in
     * the set's order, not in argument order.
     */
    private Set<ScanComparator<EventLocation>> comparators = new HashSet<>();

    @SafeVarargs
    public CompositeGpsScanComparator(ScanComparator<EventLocation>... comparators) {
        if(comparators != null){
            Collections.addAll(this.comparators, comparators);
        }
    }

    public int compare(@Nullable EventLocation scan1, @Nullable EventLocation scan2) {
        int result;
        for (ScanComparator<EventLocation> comparator : comparators) {
            result = comparator.compare(scan1, scan2);
            if (result != 0) return result;
        }
        return 0;
    }
}
