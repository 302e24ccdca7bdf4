/*
 * Keeps one process-wide screen flag. The instance is created lazily behind a synchronized getter,
 * and the flag is volatile so writes from any thread are seen. It saves as SCREEN_ON and maps to a
 * SCREEN_ON or SCREEN_OFF event; before the first setScreenOn it reads false, which counts as off.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether the screen is on: the screen receivers and the screen measurement keep it.
 */
public class ScreenMeasurementResult implements Saveable {
    private static ScreenMeasurementResult instance;
    private volatile boolean screenOn;

    public static synchronized ScreenMeasurementResult getInstance() {
        if (instance == null) {
            instance = new ScreenMeasurementResult();
        }
        return instance;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put("SCREEN_ON", screenOn);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return screenOn ? ScheduleManager.Event.SCREEN_ON : ScheduleManager.Event.SCREEN_OFF;
    }
}
