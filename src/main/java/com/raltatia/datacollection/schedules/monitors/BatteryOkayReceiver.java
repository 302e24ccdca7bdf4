package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the battery is no longer low, while started.
 */
public class BatteryOkayReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static BatteryOkayReceiver sSingleton;
    private static boolean registered = false;

    private BatteryOkayReceiver() {
    }

    public static BatteryOkayReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new BatteryOkayReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        if (!registered) {
            RaltaTiaNdcSdk.applicationContext.registerReceiver(getInstance(), new IntentFilter(Intent.ACTION_BATTERY_OKAY));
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
        RoutineManager.onEvent(ScheduleManager.Event.BATTERY_OKAY);
    }
}
