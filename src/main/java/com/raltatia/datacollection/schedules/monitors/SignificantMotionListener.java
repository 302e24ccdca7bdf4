/*
 * Raises SIGNIFICANT_MOTION each time the platform's significant-motion trigger sensor fires.
 * start fetches the SensorManager from the application context the first time, looks up the
 * default sensor of that type and arms it with triggerListener, and stop cancels the request. The
 * static registered flag guards start and stop and also tells the listener whether to re-arm the
 * one-shot sensor after it fires.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SignificantMotionListener implements EventMonitor {

    private static SignificantMotionListener sSingleton;
    /**
     * Read inside onTrigger. After stop sets it false, a late trigger still raises the event but
     * does not re-arm the sensor.
     */
    private static boolean registered = false;

    private SignificantMotionListener() {
    }

    public static SignificantMotionListener getInstance() {
        if (sSingleton == null) {
            sSingleton = new SignificantMotionListener();
        }
        return sSingleton;
    }

    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Fires the significant motion event when the trigger sensor goes off.
     */
    private TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            // The trigger sensor disarms after firing, so request it again while monitoring.
            if (registered) {
                sensorManager.requestTriggerSensor(triggerListener, sensor);
            }
            RoutineManager.onEvent(ScheduleManager.Event.SIGNIFICANT_MOTION);
        }
    };

    @Override
    public final void start() {
        if (registered == false) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) (RaltaTiaNdcSdk.applicationContext
                        .getSystemService(Context.SENSOR_SERVICE));
            }
            // The sensor is looked up again on each start. A device without one leaves registered
            // false, so start has no lasting effect and stop has nothing to cancel.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);

            if (sensor != null) {
                sensorManager.requestTriggerSensor(triggerListener, sensor);
                registered = true;
            }
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            sensorManager.cancelTriggerSensor(triggerListener, sensor);
            registered = false;
        }
    }

}
