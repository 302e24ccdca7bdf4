/*
 * Singleton receiver that reports each boot broadcast to RoutineManager as DEVICE_BOOT. start and
 * stop hand registration to ReceiverUtils.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.ReceiverUtils;

/**
 * The manifest receiver of the device's boot (RoutineManager refreshes the routines on it). It is
 * on unless a routine that listened for boots stops it.
 */
public class BootReceiver extends SdkBroadcastReceiver implements EventMonitor {

    private static BootReceiver sSingleton;

    public static BootReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new BootReceiver();
        }
        return sSingleton;
    }

    @Override
    public final void start() {
        // Unlike RegisteredReceiver there is no registered flag here, so any guard against
        // repeated start or stop calls rests with ReceiverUtils.
        ReceiverUtils.registerReceiver(this);
    }

    @Override
    public final void stop() {
        ReceiverUtils.unregisterReceiver(this);
    }

    @Override
    protected final void onReceive(Intent intent) {
        // The intent is not inspected; any broadcast delivered here counts as a boot.
        RoutineManager.onEvent(ScheduleManager.Event.DEVICE_BOOT);
    }
}
