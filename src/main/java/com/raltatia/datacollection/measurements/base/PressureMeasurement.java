/*
 * Pairs the pressure sensor type with the PRESSURE class; ScalarSensor reads it and stores it in
 * the columns PRESSURE and PRESSURE_ACCURACY.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The air pressure (hPa), from the device's sensor.
 */
public class PressureMeasurement extends ScalarSensor {
    public PressureMeasurement() {
        super(Sensor.TYPE_PRESSURE, MeasurementManager.MeasurementClass.PRESSURE);
    }
}
