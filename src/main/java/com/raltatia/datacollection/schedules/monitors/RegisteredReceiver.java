/*
 * Base for receivers added to the application context at runtime. start registers for one action,
 * stop unregisters, and every broadcast received is reported to RoutineManager as the event fixed
 * at construction. The registered flag lets start and stop be called repeatedly; only the first
 * call in each direction reaches the context.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * A monitor whose receiver is registered for one broadcast while started, and reports its event on
 * each one (the battery and power monitors).
 */
abstract class RegisteredReceiver extends SdkBroadcastReceiver implements EventMonitor {
    private final String action;
    private final ScheduleManager.Event event;
    /**
     * Guards against double registration; unregistering twice would throw.
     */
    private boolean registered = false;

    RegisteredReceiver(String action, ScheduleManager.Event event) {
        this.action = action;
        this.event = event;
    }

    @Override
    public final void start() {
        if (!registered) {
            // RaltaTiaNdcSdk.applicationContext must be set before start. The flag is set only
            // after the call returns, so if registration throws it stays false.
            RaltaTiaNdcSdk.applicationContext.registerReceiver(this, new IntentFilter(action));
            registered = true;
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            // Unregisters from the same application context used to register.
            RaltaTiaNdcSdk.applicationContext.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    protected final void onReceive(Intent intent) {
        // The intent's contents are ignored. Only its arrival matters, as the filter admits just
        // the one action.
        RoutineManager.onEvent(event);
    }
}
