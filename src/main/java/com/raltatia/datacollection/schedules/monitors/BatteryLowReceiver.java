package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the battery is low, while started.
 */
public class BatteryLowReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static BatteryLowReceiver sSingleton;
    private static boolean registered = false;

    private BatteryLowReceiver() {
    }

    public static BatteryLowReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new BatteryLowReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        if (!registered) {
            RaltaTiaNdcSdk.applicationContext.registerReceiver(getInstance(), new IntentFilter(Intent.ACTION_BATTERY_LOW));
            registered = true;
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            RaltaTiaNdcSdk.applicationContext.unregisterReceiver(sSingleton);
            registered = false;
        }
    }

    @Override
    protected final void onReceive(Intent intent) {
        RoutineManager.onEvent(ScheduleManager.Event.BATTERY_LOW);
    }
}
