package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports that the charger is unplugged, while started.
 */
public class PowerDisconnectedReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static PowerDisconnectedReceiver sSingleton;
    private static boolean registered = false;

    private PowerDisconnectedReceiver() {
    }

    public static PowerDisconnectedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PowerDisconnectedReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        if (!registered) {
            RaltaTiaNdcSdk.applicationContext.registerReceiver(getInstance(), new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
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
        RoutineManager.onEvent(ScheduleManager.Event.POWER_DISCONNECTED);
    }
}
