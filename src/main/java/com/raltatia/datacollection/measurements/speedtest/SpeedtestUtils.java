/*
 * Thin TrafficStats wrappers for the speed test: one checks that the device counts transmitted
 * bytes, the other reads that running total.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.net.TrafficStats;

class SpeedtestUtils {

    /**
     * Whether the device counts its traffic, so that an upload is measured by what left it.
     */
    static boolean isTsSupported() {
        return TrafficStats.getTotalTxBytes() != TrafficStats.UNSUPPORTED;
    }

    /**
     * The total is cumulative, so an upload's size is the difference of two reads.
     */
    static long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }
}
