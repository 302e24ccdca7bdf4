/*
 * Reads the battery's latest sticky broadcast when performed, acts as its own saved result, and
 * turns the low flag into the schedule's battery events.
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
import com.raltatia.datacollection.utils.DbUtils;

/**
 * The battery's charge (%) and whether the device counts it as low, from its last battery
 * broadcast; unknown (null, not low) before the device has sent one.
 */
public class BatteryMeasurement extends InstantMeasurement implements Saveable {
    private Integer level;
    private boolean low;

    @Override
    public void perform(MeasurementInstruction instruction) {
        // With a null receiver nothing is registered; the call only returns the last battery
        // broadcast, or null if there has been none.
        Intent battery = RaltaTiaNdcSdk.applicationContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int charge = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Whole percent: a charge of 37 on a scale of 50 gives 74. A missing extra (-1) or a zero
        // scale leaves it null instead of dividing by zero.
        level = charge < 0 || scale <= 0 ? null : 100 * charge / scale;
        low = battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
    }

    @Override
    Saveable result() {
        return this;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.BATTERY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        DbUtils.putValue(values, "BATTERY_LEVEL", level);
        // Always written, and false when the state is unknown.
        values.put("BATTERY_LOW", low);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        // An unknown battery state counts as okay.
        return low ? ScheduleManager.Event.BATTERY_LOW : ScheduleManager.Event.BATTERY_OKAY;
    }
}
