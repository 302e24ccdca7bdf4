/*
 * Raises CALL_STARTED for scheduled routines whenever this receiver gets a broadcast. start and
 * stop register or unregister the shared PhoneStateReceiver rather than this object, and the
 * static registered flag makes repeated start or stop calls harmless.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.ReceiverUtils;

public class PhoneCallStartedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {

    private static PhoneCallStartedReceiver sSingleton;
    /**
     * PhoneCallEndedReceiver registers the same PhoneStateReceiver under a flag of its own.
     */
    private static boolean registered = false;

    private PhoneCallStartedReceiver() {
    }

    public static PhoneCallStartedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PhoneCallStartedReceiver();
        }
        return sSingleton;
    }

    @Override
    protected final void onReceive(Intent intent) {
        // No data from the intent is used here, so any delivery counts as a call start.
        RoutineManager.onEvent(ScheduleManager.Event.CALL_STARTED);
    }

    @Override
    public final void start() {
        if (registered == false) {
            ReceiverUtils.registerReceiver(PhoneStateReceiver.getInstance());
            registered = true;
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            ReceiverUtils.unregisterReceiver(PhoneStateReceiver.getInstance());
            registered = false;
        }
    }
}
