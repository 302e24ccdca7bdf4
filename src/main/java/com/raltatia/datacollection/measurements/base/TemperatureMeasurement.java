package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The ambient temperature (°C), from the device's sensor.
 */
public class TemperatureMeasurement extends SensorMeasurement {
    private final ScalarSensorResult result = new ScalarSensorResult("TEMPERATURE");

    @Override
    int getSensorType() {
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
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
        return MeasurementManager.MeasurementClass.TEMPERATURE;
    }
}
