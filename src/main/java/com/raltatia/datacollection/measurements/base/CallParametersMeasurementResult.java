/*
 * A single shared record of the last call's disconnect cause and message, written from outside
 * this class and saved as two columns.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Why the last call ended, as the call-ended receiver found it.
 */
public class CallParametersMeasurementResult implements Saveable {
    private static CallParametersMeasurementResult instance;
    /**
     * Volatile, so a write from another thread is seen by the thread that saves the row; both
     * values stay null until set.
     */
    public volatile String disconnectCause;
    public volatile String disconnectMessage;

    /**
     * Synchronized so two threads asking at the same time can't create two instances.
     */
    public static synchronized CallParametersMeasurementResult getInstance() {
        if (instance == null) {
            instance = new CallParametersMeasurementResult();
        }
        return instance;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put("CP_DISCONNECT_CAUSE", disconnectCause);
        values.put("CP_DISCONNECT_MESSAGE", disconnectMessage);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
