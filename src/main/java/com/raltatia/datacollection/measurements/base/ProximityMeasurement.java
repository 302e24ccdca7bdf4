/*
 * Pairs the proximity sensor type with the PROXIMITY class; ScalarSensor reads it and stores it in
 * the columns PROXIMITY and PROXIMITY_ACCURACY.
 */
package com.raltatia.datacollection.measurements.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * The distance of an object from the screen (cm), from the device's sensor.
 */
public class ProximityMeasurement extends ScalarSensor {
    public ProximityMeasurement() {
        super(Sensor.TYPE_PROXIMITY, MeasurementManager.MeasurementClass.PROXIMITY);
    }
}
