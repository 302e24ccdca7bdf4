/*
 * Contract for results that write their fields into a caller's ContentValues and name the schedule
 * event their state stands for.
 */
package com.raltatia.datacollection.measurements.templates;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * A result that can be stored as the columns of a row.
 */
public interface Saveable {
    /**
     * The shown implementations put their columns into the passed values and return that same
     * object, so several results can fill one row.
     */
    ContentValues toContentValues(ContentValues values);

    /**
     * The event that the measured state stands for (screen on, Wi-Fi connected...); EMPTY for
     * results that are no state.
     */
    ScheduleManager.Event getEvent();
}
