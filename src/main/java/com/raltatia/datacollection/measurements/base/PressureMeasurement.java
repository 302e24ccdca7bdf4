package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The air pressure (hPa), from the device's sensor.
 */
public class PressureMeasurement extends SensorMeasurement {
    private final ScalarSensorResult result = new ScalarSensorResult("PRESSURE");

    @Override
    int getSensorType() {
        return Sensor.TYPE_PRESSURE;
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
        return MeasurementManager.MeasurementClass.PRESSURE;
    }
}
