/*
 * Pairs the light sensor type with the LIGHT class; ScalarSensor reads it and stores it in the
 * columns LIGHT and LIGHT_ACCURACY.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The ambient light (lx), from the device's sensor.
 */
public class LightMeasurement extends ScalarSensor {
    public LightMeasurement() {
        super(Sensor.TYPE_LIGHT, MeasurementManager.MeasurementClass.LIGHT);
    }
}
