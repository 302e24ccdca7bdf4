/*
 * Location module that watches the battery and publishes BatteryEvent objects through the shared
 * EventDispatcher. onStart subscribes to StateUpdateEvent and registers two broadcast receivers,
 * one for battery low/okay and one for power connect/disconnect. Each broadcast is handed to the
 * dispatcher, rereads the sticky battery intent and ends in updateState. updateState holds
 * lastState and drops any event equal to it, so the dispatcher and stateListener never see the
 * same state twice in a row. Refresh and stop push a fresh reading through the same path.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.EventDispatcher;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.ModuleEventListener;
import com.nornera.android.location.StateUpdateEvent;

public class BatteryMonitor extends LocationModule {

    @SuppressWarnings("all")
    private static final String TAG = Logger.makeTag(BatteryMonitor.class);

    // Battery receivers
    @VisibleForTesting
    boolean powerReceiverRegistered;
    /**
     * These flags make unregisterReceivers safe to repeat, so onStop followed by onRelease does
     * not unregister a receiver twice, which the platform rejects with an exception.
     */
    @VisibleForTesting
    boolean batteryLowReceiverRegistered;
    /**
     * Last event passed on by updateState; the duplicate check relies on BatteryEvent's equals.
     */
    @VisibleForTesting
    BatteryEvent lastState;
    @VisibleForTesting
    BatteryLevelReceiver batteryLowReceiver;
    @VisibleForTesting
    PowerConnectionReceiver powerReceiver;
    private GeofenceListener stateListener;

    /**
     * Stores the context through AppContext.set before any receiver registration or battery read
     * calls AppContext.get.
     */
    public BatteryMonitor(Context context, EventDispatcher eventDispatcher) {
        super(eventDispatcher);
        AppContext.set(context);
        batteryLowReceiver = new BatteryLevelReceiver();
        powerReceiver = new PowerConnectionReceiver();
        stateListener = LocationServices.getConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is bound to this module, and incoming state updates go through the same
        // duplicate check in updateState as battery broadcasts.
        dispatcher.subscribe(StateUpdateEvent.class, new ModuleEventListener<StateUpdateEvent>(this) {
            @Override
            public void onEvent(StateUpdateEvent event) {
                updateState(event.getState());
            }
        });
        registerReceivers();
    }

    @Override
    public void onRefresh() {
        dispatchCurrentState();
    }

    @Override
    public void onStop() {
        // A final reading is published before the receivers are removed and the stop is reported
        // through notifyStopped.
        dispatchCurrentState();
        unregisterReceivers();
        notifyStopped();
    }

    @Override
    public void onRelease() {
        unregisterReceivers();
    }

    private void registerReceivers() {
        IntentFilter batteryLowFilter = new IntentFilter();
        batteryLowFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryLowFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Passing the worker's handler makes onReceive run on that handler's thread rather than
        // the main thread.
        AppContext.get().registerReceiver(batteryLowReceiver,
                batteryLowFilter, "", dispatcher.getWorker(this).getHandler());
        batteryLowReceiverRegistered = true;

        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        AppContext.get().registerReceiver(powerReceiver, powerFilter, "",
                dispatcher.getWorker(this).getHandler());
        powerReceiverRegistered = true;
    }

    private void unregisterReceivers() {
        if (powerReceiverRegistered) {
            AppContext.get().unregisterReceiver(powerReceiver);
            powerReceiverRegistered = false;
        }

        if (batteryLowReceiverRegistered) {
            AppContext.get().unregisterReceiver(batteryLowReceiver);
            batteryLowReceiverRegistered = false;
        }
    }

    private void updateState(BatteryEvent s) {
        // Null events are ignored, and a non-null event equal to lastState is also dropped, so
        // repeated identical readings publish nothing. The dispatcher is notified before
        // stateListener.
        if (s != null && !s.equals(lastState)) {
            lastState = s;
            dispatcher.publish(s);
            stateListener.handleCallback(s);
        }
    }

    private void dispatchCurrentState() {
        BatteryInfo batteryInfo = readBatteryInfo();
        BatteryEvent event = new BatteryEvent(batteryInfo);
        updateState(event);
    }

    @Nullable
    @VisibleForTesting
    protected BatteryInfo readBatteryInfo() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky battery-changed broadcast without
        // registering anything; null comes back when no such broadcast exists.
        Intent intent = AppContext.get().registerReceiver(null, ifilter);
        return intent != null ? BatteryInfo.fromIntent(intent) : null;
    }

    private void updatePowerState(int powerState) {
        // The power code from the broadcast is attached to a fresh battery reading, so the
        // published event carries both.
        updateState(new BatteryEvent(readBatteryInfo()).setPowerConnection(powerState));
    }

    private void updateBatteryLevelState(int batteryState) {
        updateState(new BatteryEvent(readBatteryInfo()).setBatteryState(batteryState));
    }

    class BatteryLevelReceiver extends BroadcastReceiver {
        public BatteryLevelReceiver() {}

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The work is queued through the dispatcher under this module instead of being done
            // inside onReceive.
            dispatcher.execute(BatteryMonitor.this, new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        String action = intent.getAction();
                        // 1: battery low, 2: battery okay
                        int batteryState = Intent.ACTION_BATTERY_LOW.equals(action)
                                ? 1 : 2;
                        updateBatteryLevelState(batteryState);
                    }
                }
            });
        }
    }

    class PowerConnectionReceiver extends BroadcastReceiver {
        public PowerConnectionReceiver() {}

        @Override
        public void onReceive(Context context, final Intent intent) {
            dispatcher.execute(BatteryMonitor.this, new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        String action = intent.getAction();
                        // 3: power connected, 4: power disconnected
                        int powerState = Intent.ACTION_POWER_CONNECTED.equals(action)
                                ? 3 : 4;
                        updatePowerState(powerState);
                    }
                }
            });
        }
    }

    /**
     * Applies the same mapping as the receivers but runs synchronously, without the dispatcher.
     * Null and unrecognised actions are ignored here, unlike in the receivers, which map any other
     * action to okay or disconnected.
     */
    @VisibleForTesting
    void onBroadcastAction(String action) {
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_BATTERY_LOW:
            case Intent.ACTION_BATTERY_OKAY:
                int batteryState = action.equals(Intent.ACTION_BATTERY_OKAY)
                        ? 2 : 1;
                updateBatteryLevelState(batteryState);
                break;
            case Intent.ACTION_POWER_CONNECTED:
            case Intent.ACTION_POWER_DISCONNECTED:
                int powerState = action.equals(Intent.ACTION_POWER_CONNECTED)
                        ? 3 : 4;
                updatePowerState(powerState);
                break;
        }
    }
}
