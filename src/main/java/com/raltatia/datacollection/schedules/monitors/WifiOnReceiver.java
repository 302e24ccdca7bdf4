/*
 * Records Wi-Fi as on in WifiOnOffMeasurementResult and then raises WIFI_ON on each broadcast it
 * receives. start and stop delegate to the shared WifiChangeReceiver, and this class's static
 * registered flag makes repeated calls do nothing.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.measurements.base.WifiOnOffMeasurementResult;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class WifiOnReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {

    private static WifiOnReceiver sSingleton;
    private static boolean registered = false;

    private WifiOnReceiver() {
    }

    public static WifiOnReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new WifiOnReceiver();
        }
        return sSingleton;
    }

    @Override
    protected final void onReceive(Intent intent) {
        // Written before the event fires, so routines triggered by WIFI_ON read the updated state.
        WifiOnOffMeasurementResult.getInstance().setWifiOn(true);

        RoutineManager.onEvent(ScheduleManager.Event.WIFI_ON);
    }

    @Override
    public final void start() {
        if (registered == false) {
            // This WifiChangeReceiver is shared with WifiOffReceiver and WifiConnectedReceiver,
            // and each of them starts it under its own flag.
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
