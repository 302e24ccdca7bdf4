package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the charger is plugged in, while started.
 */
public class PowerConnectedReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static PowerConnectedReceiver sSingleton;
    private static boolean registered = false;

    private PowerConnectedReceiver() {
    }

    public static PowerConnectedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PowerConnectedReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        if (!registered) {
            RaltaTiaNdcSdk.applicationContext.registerReceiver(getInstance(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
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
        RoutineManager.onEvent(ScheduleManager.Event.POWER_CONNECTED);
    }
}
