/*
 * Reads device orientation once per run from the accelerometer and magnetic field sensors. perform
 * creates a fresh result and registers this object for both sensors. onSensorChanged keeps the
 * latest reading of each sensor; on the first pair that yields a rotation matrix, it writes
 * azimuth, pitch and roll into the result and stops listening. getResult unregisters in case no
 * fix came, signals finish and hands back whatever the result holds.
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

public class OrientationMeasurement extends AbstractFinishListenable implements SensorEventListener, SingleMeasurement {
    private static final String logTag = OrientationMeasurement.class.getSimpleName();
    /**
     * Replaced on every perform, so a result returned earlier is not overwritten by a later run's
     * sensor events.
     */
    private OrientationMeasurementResult result;
    /**
     * Latest raw readings per sensor type; each matching event replaces the array reference with
     * the event's own values array.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];
    private SensorManager sensorManager;

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new OrientationMeasurementResult();

        sensorManager = (SensorManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public final Saveable getResult() {
        // Null only if perform never ran; the unregister covers runs where no fix arrived, leaving
        // the result fields as the new result object had them.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        notifyFinished();
        return result;
    }

    @Override
    public final int getInterval() {
        return 1000;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SCREEN_ON_OFF;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
        }

        if (accelerometerValues != null && magneticValues != null) {
            float[] R = new float[9];
            float[] I = new float[9];


            // getRotationMatrix fills R from the gravity and geomagnetic vectors and returns false
            // when they can't give a matrix; then nothing is written and the next event retries.
            if (SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues)) {
                float[] orientationValue = new float[3];
                // getOrientation gives angles in radians: index 0 is azimuth around the vertical
                // axis, 1 is pitch, 2 is roll.
                SensorManager.getOrientation(R, orientationValue);

                result.azimuth = orientationValue[0];
                result.pitch = orientationValue[1];
                result.roll = orientationValue[2];

                // Stops after the first successful fix, so the result keeps that fix rather than
                // the last reading before getResult.
                sensorManager.unregisterListener(this);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
