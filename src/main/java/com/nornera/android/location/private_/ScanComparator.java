package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

/**
 * Shared contract for the Wi-Fi and GPS comparators.
 */
public interface ScanComparator<T> {

    /**
     * Returns 0 when the scans lack data to compare, 1 when they are similar
     * and 2 when they are not.
     */
    int compare(@Nullable T scan1, @Nullable T scan2);

}
