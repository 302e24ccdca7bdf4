/*
 * Pairs the relative humidity sensor type with the HUMIDITY class; ScalarSensor reads it into the
 * columns HUMIDITY and HUMIDITY_ACCURACY.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The relative humidity (%), from the device's sensor.
 */
public class HumidityMeasurement extends ScalarSensor {
    public HumidityMeasurement() {
        super(Sensor.TYPE_RELATIVE_HUMIDITY, MeasurementManager.MeasurementClass.HUMIDITY);
    }
}
