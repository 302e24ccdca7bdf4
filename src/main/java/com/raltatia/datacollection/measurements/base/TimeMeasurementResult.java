/*
 * Carries one millisecond timestamp, written to the TIME column that the enum declares as Long for
 * DbUtils. TimeMeasurement sets the public field directly; left unset, it saves 0, and no schedule
 * event is raised.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;

/**
 * When a measurement was taken; rows taken by one instruction share it.
 */
public class TimeMeasurementResult implements Saveable {
    public long timestamp;

    public enum SaveableField implements DbField {
        TIME;

        @Override
        public final Class getType() {
            return Long.class;
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put(SaveableField.TIME.getColumnName(), timestamp);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
