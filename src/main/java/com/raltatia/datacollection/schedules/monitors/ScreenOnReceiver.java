/*
 * Watches for the system screen-on broadcast, records the screen as on and raises SCREEN_ON,
 * registering dynamically with the application context for ACTION_SCREEN_ON. Unlike the screen-off
 * receiver, onReceive calls stop. After one screen-on event this monitor therefore stays
 * unregistered until start runs again.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class ScreenOnReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static ScreenOnReceiver sSingleton;
    private static boolean registered = false;

    private ScreenOnReceiver() {
    }

    public static ScreenOnReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new ScreenOnReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        if (!registered){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);

            // Needs RaltaTiaNdcSdk.applicationContext to be set already. The same singleton is
            // later passed to unregisterReceiver in stop.
            RaltaTiaNdcSdk.applicationContext.registerReceiver(ScreenOnReceiver.getInstance(), filter);

            registered = true;
        }
    }

    @Override
    public final void stop() {
        if (registered){
            RaltaTiaNdcSdk.applicationContext.unregisterReceiver(sSingleton);

            registered = false;
        }
    }

    /**
     * Handle receiving an intent indicating the screen has been turned on.
     */
    @Override
    protected final void onReceive(Intent intent) {
        // record that the screen is now on
        ScreenMeasurementResult.getInstance().setScreenOn(true);

        // Fired after the state is stored and before stop runs, so the event is still delivered
        // even though monitoring ends here.
        RoutineManager.onEvent(ScheduleManager.Event.SCREEN_ON);

        // unregister after the first screen on event
        stop();
    }
}
