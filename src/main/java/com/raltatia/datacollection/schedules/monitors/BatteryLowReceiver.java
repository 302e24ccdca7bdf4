/*
 * Singleton RegisteredReceiver that turns ACTION_BATTERY_LOW broadcasts into the BATTERY_LOW
 * event.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the battery is low, while started.
 */
public class BatteryLowReceiver extends RegisteredReceiver {

    private static BatteryLowReceiver sSingleton;

    /**
     * Private, so getInstance is the only way in. One shared instance lets stop unregister the
     * same receiver that start registered.
     */
    private BatteryLowReceiver() {
        super(Intent.ACTION_BATTERY_LOW, ScheduleManager.Event.BATTERY_LOW);
    }

    public static BatteryLowReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new BatteryLowReceiver();
        }
        return sSingleton;
    }
}
