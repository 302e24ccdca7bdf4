/*
 * An instant measurement that is its own result. perform reads the plugged state, toContentValues
 * stores it as POWER_CONNECTED, and getEvent maps it to a connected or disconnected schedule
 * event. perform relies on RaltaTiaNdcSdk.applicationContext being set.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether a charger is plugged in, from the device's last battery broadcast (none: unplugged).
 */
public class PowerConnectedMeasurement extends InstantMeasurement implements Saveable {
    private boolean connected;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // Registering a null receiver for the sticky battery broadcast only returns the last such
        // intent; it does not listen for new ones.
        Intent battery = RaltaTiaNdcSdk.applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery and a plug type otherwise. A missing extra also defaults
        // to 0, so a null intent or no extra both count as unplugged.
        connected = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    @Override
    Saveable result() {
        return this;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.POWER_ON_OFF;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put("POWER_CONNECTED", connected);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return connected ? ScheduleManager.Event.POWER_CONNECTED : ScheduleManager.Event.POWER_DISCONNECTED;
    }
}
