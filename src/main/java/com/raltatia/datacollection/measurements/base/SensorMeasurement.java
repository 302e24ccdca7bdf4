/*
 * Base for measurements that sample one scalar value from a single Android sensor. A subclass
 * supplies the sensor type and the result object. perform registers this listener at the fastest
 * rate and every event overwrites the result's value and accuracy. getResult unregisters, signals
 * finish and returns that result, so it holds the last event received before getResult.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

public abstract class SensorMeasurement extends AbstractFinishListenable implements SensorEventListener, SingleMeasurement {

    /**
     * Static, so one SensorManager, fetched lazily on the first perform, serves every subclass
     * instance.
     */
    private static SensorManager sensorManager;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        getSensorResult().setAccuracy(sensorEvent.accuracy);
        // Only values[0] is kept, which suits sensors that report a single value.
        getSensorResult().setValue(sensorEvent.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        /* Ignore */
    }

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.SENSOR_SERVICE);
        }

        Sensor sensor = sensorManager.getDefaultSensor(getSensorType());
        // If the device lacks this sensor no listener is registered and the result keeps whatever
        // the subclass's object held.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public final Saveable getResult() {
        sensorManager.unregisterListener(this);
        notifyFinished();
        // The subclass's ScalarSensorResult must also implement Saveable, or this cast throws
        // ClassCastException.
        return (Saveable) getSensorResult();
    }

    /**
     * @return a sensor type constant from the
     * {@link android.hardware.Sensor} class
     */
    abstract int getSensorType();

    /**
     * Must return the same object on each call, since events write to it and getResult returns it.
     */
    abstract ScalarSensorResult getSensorResult();

    @Override
    public MeasurementManager.MeasurementClass getMeasurementClass() {
        return null;
    }

}
