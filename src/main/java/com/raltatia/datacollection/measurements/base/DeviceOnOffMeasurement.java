package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether the device is on: while anything is measured, it has booted and not shut down.
 */
public class DeviceOnOffMeasurement extends AbstractFinishListenable implements SingleMeasurement, Saveable {

    @Override
    public void perform(MeasurementInstruction instruction) {
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return this;
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.DEVICE_ON_OFF;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put("DEVICE_ON", true);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.DEVICE_BOOT;
    }
}
