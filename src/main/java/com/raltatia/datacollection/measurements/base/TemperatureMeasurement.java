/*
 * Pairs the ambient temperature sensor type with the TEMPERATURE class; ScalarSensor reads it into
 * the columns TEMPERATURE and TEMPERATURE_ACCURACY.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The ambient temperature (°C), from the device's sensor.
 */
public class TemperatureMeasurement extends ScalarSensor {
    public TemperatureMeasurement() {
        super(Sensor.TYPE_AMBIENT_TEMPERATURE, MeasurementManager.MeasurementClass.TEMPERATURE);
    }
}
