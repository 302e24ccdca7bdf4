/*
 * Raises WIFI_CONNECTED whenever this receiver gets a broadcast. start and stop do not register it
 * directly but delegate to the WifiChangeReceiver singleton. A static flag ensures this monitor
 * forwards at most one start before each stop.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class WifiConnectedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {

    private static WifiConnectedReceiver sSingleton;
    private static boolean registered = false;

    private WifiConnectedReceiver() {
    }

    public static WifiConnectedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new WifiConnectedReceiver();
        }
        return sSingleton;
    }

    @Override
    protected final void onReceive(Intent intent) {
        RoutineManager.onEvent(ScheduleManager.Event.WIFI_CONNECTED);
    }

    @Override
    public final void start() {
        if (registered == false) {
            // WifiOnReceiver and WifiOffReceiver start the same WifiChangeReceiver under their own
            // flags, so WifiChangeReceiver's own start and stop logic decides how overlapping
            // requests combine.
            WifiChangeReceiver.getInstance().start();

            registered = true;
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            WifiChangeReceiver.getInstance().stop();

            registered = false;
        }
    }

}
