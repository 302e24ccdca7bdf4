/*
 * Event monitor for Wi-Fi disconnection that owns no registration of its own. Starting it starts
 * the shared WifiChangeReceiver, which passes disconnect broadcasts to this singleton's onReceive,
 * and that reports WIFI_DISCONNECTED to RoutineManager. Stopping it stops the shared receiver.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class WifiDisconnectedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {

    private static WifiDisconnectedReceiver sSingleton;
    /**
     * Static, so it tracks whether this monitor has started the shared receiver. It keeps repeated
     * start or stop calls from reaching WifiChangeReceiver more than once in a row.
     */
    private static boolean registered = false;

    private WifiDisconnectedReceiver() {
    }

    public static WifiDisconnectedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new WifiDisconnectedReceiver();
        }
        return sSingleton;
    }

    @Override
    protected final void onReceive(Intent intent) {
        // The intent is ignored here; WifiChangeReceiver has already checked that it is a
        // disconnection.
        RoutineManager.onEvent(ScheduleManager.Event.WIFI_DISCONNECTED);
    }

    @Override
    public final void start() {
        if (!registered) {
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
