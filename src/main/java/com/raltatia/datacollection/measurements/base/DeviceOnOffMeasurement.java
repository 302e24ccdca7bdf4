/*
 * Records that the device is on each time it is saved, with nothing to sample.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether the device is on: while anything is measured, it has booted and not shut down.
 */
public class DeviceOnOffMeasurement extends InstantMeasurement implements Saveable {

    @Override
    public void perform(MeasurementInstruction instruction) {
    }

    @Override
    Saveable result() {
        return this;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.DEVICE_ON_OFF;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Always true, because a row can only be taken while the device is running.
        values.put("DEVICE_ON", true);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        // Always reports DEVICE_BOOT, whatever the state.
        return ScheduleManager.Event.DEVICE_BOOT;
    }
}
