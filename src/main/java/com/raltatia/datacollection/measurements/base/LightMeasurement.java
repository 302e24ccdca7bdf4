package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The ambient light (lx), from the device's sensor.
 */
public class LightMeasurement extends SensorMeasurement {
    private final ScalarSensorResult result = new ScalarSensorResult("LIGHT");

    @Override
    int getSensorType() {
        return Sensor.TYPE_LIGHT;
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
        return MeasurementManager.MeasurementClass.LIGHT;
    }
}
