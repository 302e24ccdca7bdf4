/*
 * Measurement whose single result is fetched after a wait given by getInterval.
 */
package com.raltatia.datacollection.measurements.templates;

/**
 * A measurement with one result, ready getInterval() ms after perform.
 */
public interface SingleMeasurement extends Measurement {
    /**
     * The result; taking it ends the measurement and tells its finish listeners.
     */
    Saveable getResult();

    int getInterval();
}
