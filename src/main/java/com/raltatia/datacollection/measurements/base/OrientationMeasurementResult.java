/*
 * Holds three orientation angles in volatile fields, so values set on one thread are seen by the
 * thread that saves them. They are written as the AZIMUTH, PITCH and ROLL columns, and no schedule
 * event is raised.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * The device's orientation (radians, as SensorManager.getOrientation gives it); 0 until a reading
 * comes.
 */
public class OrientationMeasurementResult implements Saveable {
    volatile float azimuth;
    volatile float pitch;
    volatile float roll;

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put("AZIMUTH", azimuth);
        values.put("PITCH", pitch);
        values.put("ROLL", roll);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
