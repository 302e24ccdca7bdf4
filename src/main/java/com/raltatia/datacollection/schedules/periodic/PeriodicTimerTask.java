/*
 * TimerTask that, when its Timer runs it, passes its stored intent to the stored PeriodicReceiver
 * through the framework-style onReceive.
 */
package com.raltatia.datacollection.schedules.periodic;

import android.content.Intent;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

import java.util.TimerTask;

/**
 * A short period's timer delivers its intent to the PeriodicReceiver as an alarm would.
 */
public class PeriodicTimerTask extends TimerTask {
    private final PeriodicReceiver receiver;
    private final Intent intent;

    public PeriodicTimerTask(PeriodicReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread, not the main thread, and passes the SDK's global application
        // context as it stands at that moment.
        receiver.onReceive(RaltaTiaNdcSdk.applicationContext, intent);
    }
}
