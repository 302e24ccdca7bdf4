/*
 * Holds a public address in one shared, lazily created instance whose volatile ipAddress another
 * thread can update. Saving writes it to the PUBLIC_IP column, null while none has been found, and
 * raises no schedule event.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;

/**
 * The device's address on the internet. getInstance() holds the latest one found.
 */
public class PublicIpMeasurementResult implements Saveable {
    private static PublicIpMeasurementResult instance;

    String name;
    volatile String ipAddress;

    public enum SaveableField implements DbField {
        PUBLIC_IP;

        @Override
        public final Class getType() {
            return String.class;
        }
    }

    /**
     * Synchronized so two first callers cannot each create their own instance and lose an update.
     */
    public static synchronized PublicIpMeasurementResult getInstance() {
        if (instance == null) {
            instance = new PublicIpMeasurementResult();
        }
        return instance;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put(SaveableField.PUBLIC_IP.getColumnName(), ipAddress);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
