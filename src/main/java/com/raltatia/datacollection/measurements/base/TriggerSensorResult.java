/*
 * Holds a volatile flag that markTriggered sets, so a sensor callback on another thread is seen by
 * the saver. The flag is written under the given column. Nothing clears it, so one trigger keeps
 * it true for the object's life.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether a one-shot sensor fired while it was watched.
 */
public class TriggerSensorResult implements Saveable {
    private final String column;
    private volatile boolean triggered;

    TriggerSensorResult(String column) {
        this.column = column;
    }

    void markTriggered() {
        triggered = true;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put(column, triggered);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
