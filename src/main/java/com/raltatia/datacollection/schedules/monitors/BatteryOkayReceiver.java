/*
 * Singleton RegisteredReceiver that turns ACTION_BATTERY_OKAY broadcasts into the BATTERY_OKAY
 * event.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the battery is no longer low, while started.
 */
public class BatteryOkayReceiver extends RegisteredReceiver {

    private static BatteryOkayReceiver sSingleton;

    /**
     * Private, so getInstance is the only way in. One shared instance lets stop unregister the
     * same receiver that start registered.
     */
    private BatteryOkayReceiver() {
        super(Intent.ACTION_BATTERY_OKAY, ScheduleManager.Event.BATTERY_OKAY);
    }

    public static BatteryOkayReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new BatteryOkayReceiver();
        }
        return sSingleton;
    }
}
