/*
 * Stores the latest value and accuracy from sensor readings in volatile fields and writes them as
 * two columns: the given name and that name plus _ACCURACY. Each set replaces the previous
 * reading, and no schedule event is raised.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * The latest reading of a sensor with one value, and its accuracy; null until a reading comes.
 */
public class ScalarSensorResult implements Saveable {
    private final String column;
    private volatile Float value;
    private volatile Integer accuracy;

    ScalarSensorResult(String column) {
        this.column = column;
    }

    void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    void setValue(float value) {
        this.value = value;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Value and accuracy are set by separate calls and both may still be null, so each column
        // is written independently.
        values.put(column, value);
        values.put(column + "_ACCURACY", accuracy);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
