/*
 * Singleton RegisteredReceiver that turns ACTION_POWER_DISCONNECTED broadcasts into the
 * POWER_DISCONNECTED event.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the charger is unplugged, while started.
 */
public class PowerDisconnectedReceiver extends RegisteredReceiver {

    private static PowerDisconnectedReceiver sSingleton;

    /**
     * Private, so getInstance is the only way in. One shared instance lets stop unregister the
     * same receiver that start registered.
     */
    private PowerDisconnectedReceiver() {
        super(Intent.ACTION_POWER_DISCONNECTED, ScheduleManager.Event.POWER_DISCONNECTED);
    }

    public static PowerDisconnectedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PowerDisconnectedReceiver();
        }
        return sSingleton;
    }
}
