/*
 * A measurement type that also reports an interval for its scans.
 */
package com.raltatia.datacollection.measurements.templates;

/**
 * A measurement that stores a list of scanned items (cells, Wi-Fi networks) itself.
 */
public interface ScanMeasurement extends Measurement {
    int getInterval();
}
