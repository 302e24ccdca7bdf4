/*
 * One process-wide Wi-Fi on/off flag, created lazily under the class lock. Writers update it
 * through setWifiOn, and it turns into a WIFI_ON column and a WIFI_ON or WIFI_OFF event.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Whether Wi-Fi is on: the Wi-Fi receivers and the Wi-Fi on/off measurement keep it.
 */
public class WifiOnOffMeasurementResult implements Saveable {
    private static WifiOnOffMeasurementResult instance;
    /**
     * Volatile, so a value set on one thread is seen by a save or event read on another. It starts
     * false, so before any write the state reads as off.
     */
    private volatile boolean wifiOn;

    public static synchronized WifiOnOffMeasurementResult getInstance() {
        if (instance == null) {
            instance = new WifiOnOffMeasurementResult();
        }
        return instance;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // The column name is a fixed literal here, not a DbField, and the value is put as a
        // Boolean.
        values.put("WIFI_ON", wifiOn);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return wifiOn ? ScheduleManager.Event.WIFI_ON : ScheduleManager.Event.WIFI_OFF;
    }
}
