/*
 * Watches the step detector through TriggerSensorMeasurement with an interval of 2000 and records
 * whether a step fired in the STEP_OCCURRED column.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * Whether a step was taken while watched.
 */
public class StepOccurredMeasurementStrat extends TriggerSensorMeasurement {
    /**
     * Kept per instance and never reset, so once a step is marked, every later save of this
     * instance writes true.
     */
    private final TriggerSensorResult result = new TriggerSensorResult("STEP_OCCURRED");

    @Override
    int getSensorType() {
        return Sensor.TYPE_STEP_DETECTOR;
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
        return MeasurementManager.MeasurementClass.STEP_OCCURRED;
    }
}
