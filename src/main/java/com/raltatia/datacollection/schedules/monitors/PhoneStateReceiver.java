/*
 * Singleton manifest receiver that splits phone-state broadcasts by call state and hands the same
 * intent on to the call-started or call-ended receiver.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * The manifest receiver of the phone's call state: off the hook starts a call, idle ends it.
 */
public class PhoneStateReceiver extends SdkBroadcastReceiver {

    private static PhoneStateReceiver sSingleton;

    public static PhoneStateReceiver getInstance() {
        if (sSingleton == null) {
            sSingleton = new PhoneStateReceiver();
        }
        return sSingleton;
    }

    @Override
    protected final void onReceive(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Comparing constant-first copes with a missing state extra. RINGING and any other state
        // are ignored, so a ringing phone reports nothing until the call is answered.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            PhoneCallStartedReceiver.getInstance().onReceive(intent);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            PhoneCallEndedReceiver.getInstance().onReceive(intent);
        }
    }
}
