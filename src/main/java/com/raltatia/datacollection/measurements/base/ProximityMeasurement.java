package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The distance of an object from the screen (cm), from the device's sensor.
 */
public class ProximityMeasurement extends SensorMeasurement {
    private final ScalarSensorResult result = new ScalarSensorResult("PROXIMITY");

    @Override
    int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    ScalarSensorResult getSensorResult() {
        return result;
    }

    @Override
    public final int getInterval() {
        return 1000;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.PROXIMITY;
    }
}
