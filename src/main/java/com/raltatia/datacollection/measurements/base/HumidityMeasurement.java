package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The relative humidity (%), from the device's sensor.
 */
public class HumidityMeasurement extends SensorMeasurement {
    private final ScalarSensorResult result = new ScalarSensorResult("HUMIDITY");

    @Override
    int getSensorType() {
        return Sensor.TYPE_RELATIVE_HUMIDITY;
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
        return MeasurementManager.MeasurementClass.HUMIDITY;
    }
}
