/*
 * Watches for the system screen-off broadcast, records the screen as off in
 * ScreenMeasurementResult and then raises SCREEN_OFF for routines. The receiver is registered
 * dynamically through the application context with a filter for ACTION_SCREEN_OFF, and a static
 * flag keeps start and stop from acting twice.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class ScreenOffReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static ScreenOffReceiver sSingleton;
    /**
     * Static, so it reflects the single shared registration with the application context.
     */
    private static boolean registered = false;

    private ScreenOffReceiver() {
    }

    public static ScreenOffReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new ScreenOffReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        if (!registered){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            // Requires RaltaTiaNdcSdk.applicationContext to be set before start runs. Registering
            // the singleton is what lets stop unregister sSingleton.
            RaltaTiaNdcSdk.applicationContext.registerReceiver(ScreenOffReceiver.getInstance(), filter);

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

    /**
     * Handle receiving an intent indicating the screen has been turned off.
     */
    @Override
    protected final void onReceive(Intent intent) {
        // record that the screen is now off
        ScreenMeasurementResult.getInstance().setScreenOn(false);

        // The screen state is written first, so routines reacting to SCREEN_OFF already see the
        // screen as off.
        RoutineManager.onEvent(ScheduleManager.Event.SCREEN_OFF);

        // keep screen off monitoring registered
        start();
    }
}
