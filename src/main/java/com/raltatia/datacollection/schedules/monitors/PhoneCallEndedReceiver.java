/*
 * Raises CALL_ENDED for scheduled routines after recording why the call ended. start and stop do
 * not register this object itself. They register or unregister the shared PhoneStateReceiver,
 * guarded by a static flag so that repeated calls do nothing. onReceive copies the disconnect
 * extras into the CallParametersMeasurementResult singleton before it fires the event, so routines
 * triggered by it can read them.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.os.Build;

import com.raltatia.datacollection.measurements.base.CallParametersMeasurementResult;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.ReceiverUtils;

/**
 * Class to detect the call end event
 */
public class PhoneCallEndedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {

    private static PhoneCallEndedReceiver sSingleton;
    /**
     * Tracks only this monitor's request. PhoneCallStartedReceiver keeps its own flag for the same
     * PhoneStateReceiver.
     */
    private static boolean registered = false;

    private PhoneCallEndedReceiver() {
    }

    public static PhoneCallEndedReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PhoneCallEndedReceiver();
        }
        return sSingleton;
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


    /**
     * Stores the disconnect cause and message from the intent, where available, in
     * CallParametersMeasurementResult and fires the call ended event.
     *
     * @param intent - Intent from which to obtain the extra parameters.
     */
    @Override
    protected final void onReceive(Intent intent) {
        String reason = null;
        String message = null;

        // The telecom disconnect extras are read only on API 21 and later. On older systems, or
        // with a null intent, both fields are set to null, which clears any values left from an
        // earlier call.
        if (Build.VERSION.SDK_INT >= 21 && intent != null) {
            reason = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE");
            message = intent.getStringExtra("android.telecom.extra.CALL_DISCONNECT_MESSAGE");
        }

        CallParametersMeasurementResult result = CallParametersMeasurementResult.getInstance();
        result.disconnectCause = reason;
        result.disconnectMessage = message;

        RoutineManager.onEvent(ScheduleManager.Event.CALL_ENDED);
    }

}
