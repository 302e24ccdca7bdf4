/*
 * Singleton RegisteredReceiver that turns ACTION_POWER_CONNECTED broadcasts into the
 * POWER_CONNECTED event.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the charger is plugged in, while started.
 */
public class PowerConnectedReceiver extends RegisteredReceiver {

    private static PowerConnectedReceiver sSingleton;

    /**
     * Private, so getInstance is the only way in. One shared instance lets stop unregister the
     * same receiver that start registered.
     */
    private PowerConnectedReceiver() {
        super(Intent.ACTION_POWER_CONNECTED, ScheduleManager.Event.POWER_CONNECTED);
    }

    public static PowerConnectedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PowerConnectedReceiver();
        }
        return sSingleton;
    }
}
