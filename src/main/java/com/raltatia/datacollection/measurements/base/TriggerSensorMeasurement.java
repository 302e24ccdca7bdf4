/*
 * Registers a one-shot trigger listener for a sensor type chosen by a subclass and records into a
 * subclass-supplied result whether it fired. perform() looks up the default sensor, requests the
 * trigger, and schedules a cancel 2000 ms later. getResult() cancels again, notifies finish
 * listeners and returns the result cast to Saveable. The sensor manager is static, so every
 * instance of every subclass shares it; it is created on the first perform() call.
 */
package com.raltatia.datacollection.measurements.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * Trigger sensors exist only from API 18, so both perform() and getResult() guard on JELLY_BEAN_MR2
 * before touching the sensor manager.
 */
@TargetApi(18)
public abstract class TriggerSensorMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    /**
     * Stays null until perform() runs on API 18 or later, so getResult() depends on perform()
     * having been called first.
     */
    private static SensorManager sensorManager;
    /**
     * Sensor type constant handed to getDefaultSensor() in perform().
     */
    abstract int getSensorType();
    private Sensor sensor;
    /**
     * Subclasses must return the same object on every call, because onTrigger() marks one instance
     * and getResult() returns another call's instance.
     */
    abstract TriggerSensorResult getSensorResult();

    /**
     * A trigger sensor delivers one event and then disarms itself, so this runs at most once per
     * requestTriggerSensor() call.
     */
    private TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            getSensorResult();
            getSensorResult().markTriggered();
        }
    };

    @Override
    public void perform(MeasurementInstruction instruction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.SENSOR_SERVICE);
            }
            // getDefaultSensor() returns null on devices without this sensor type; the request is
            // then skipped, but the delayed cancel below is still posted.
            sensor = sensorManager.getDefaultSensor(getSensorType());

            if (sensor != null) {
                sensorManager.requestTriggerSensor(triggerListener, sensor);
            }
            // new Handler() binds to the calling thread's Looper, so perform() must run on a
            // thread that has one. After 2000 ms the listener is cancelled so it does not stay
            // armed, and the exception from cancelling a listener that already fired is swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (triggerListener != null) {
                        try {
                            sensorManager.cancelTriggerSensor(triggerListener, sensor);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }, 2000);
        }
    }

    @Override
    public final Saveable getResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // Cancelling a listener that already fired or was never registered throws
                // IllegalArgumentException, which is ignored so getResult() always reaches
                // notifyFinished().
                sensorManager.cancelTriggerSensor(triggerListener, sensor);
            } catch (IllegalArgumentException ignored) {
            }
        }
        notifyFinished();
        return (Saveable) getSensorResult();
    }

    @Override
    public MeasurementManager.MeasurementClass getMeasurementClass() {
        // Not final, so a subclass may override it; this base version reports no measurement
        // class.
        return null;
    }
}
