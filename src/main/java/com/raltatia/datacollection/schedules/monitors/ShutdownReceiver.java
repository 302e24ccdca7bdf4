/*
 * Listens for the system shutdown broadcast, stores a device-shutdown flag in preferences and
 * raises DEVICE_SHUTDOWN for routines. The receiver is registered dynamically on the application
 * context. A static flag stops repeated start or stop calls from registering or unregistering
 * twice.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.PreferenceManager;

public class ShutdownReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static ShutdownReceiver sSingleton;
    /**
     * Static and tied to the singleton. stop unregisters only when this is true.
     */
    private static boolean registered = false;

    private ShutdownReceiver() {
    }

    public static ShutdownReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new ShutdownReceiver();
        }
        return sSingleton;
    }

    @Override
    protected final void onReceive(Intent intent) {
        // remember that the device is shutting down
        if (RaltaTiaNdcSdk.applicationContext != null) {
            // Skipped when the SDK has no application context, but the event below is raised
            // either way.
            PreferenceManager.setDeviceShutdown(true);
        }

        RoutineManager.onEvent(ScheduleManager.Event.DEVICE_SHUTDOWN);
    }

    @Override
    public final void start() {
        if (registered == false) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SHUTDOWN);

            // Unlike onReceive, this dereferences applicationContext with no null check, so start
            // must run after it is set.
            RaltaTiaNdcSdk.applicationContext.registerReceiver(ShutdownReceiver.getInstance(), filter);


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
}
