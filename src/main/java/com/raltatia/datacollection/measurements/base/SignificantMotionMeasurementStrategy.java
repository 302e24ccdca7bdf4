/*
 * Watches the significant-motion trigger sensor through TriggerSensorMeasurement with an interval
 * of 2000. It records in one result, saved as SIGNIFICANT_MOTION, whether the sensor fired.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * Whether the device moved significantly while watched.
 */
public class SignificantMotionMeasurementStrategy extends TriggerSensorMeasurement {
    /**
     * One result per instance. It has no reset, so once marked it stays true for every later save.
     */
    private final TriggerSensorResult result = new TriggerSensorResult("SIGNIFICANT_MOTION");

    @Override
    int getSensorType() {
        return Sensor.TYPE_SIGNIFICANT_MOTION;
    }

    @Override
    TriggerSensorResult getSensorResult() {
        return result;
    }

    @Override
    public final int getInterval() {
        return 2000;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SIGNIFICANT_MOTION;
    }
}
