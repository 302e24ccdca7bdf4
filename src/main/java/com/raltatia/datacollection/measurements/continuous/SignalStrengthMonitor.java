/*
 * A singleton monitor that subscribes to signal strength changes. From API 24 it uses one
 * TelephonyManager per SIM, supplied by MultiSimUtils; before that it uses the default manager.
 * Each change posts a notification to ContinuousMonitorObserver on the main thread, passing this
 * monitor. start() builds the manager list and registers a listener on each one, remembering it by
 * manager; stop() unregisters the listeners for the managers from the last start().
 */
package com.raltatia.datacollection.measurements.continuous;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.utils.MultiSimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignalStrengthMonitor implements ContinuousMonitor {

    private static SignalStrengthMonitor instance;
    /**
     * Keyed by manager so stop() can unregister exactly the listener that was registered on it.
     */
    private Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();
    private List<TelephonyManager> managers;
    private static final String logTag = SignalStrengthMonitor.class.getSimpleName();

    private static TelephonyManager telephonyManager;

    private SignalStrengthMonitor() {

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SignalStrengthMonitor getInstance() {
        if (instance == null) {
            instance = new SignalStrengthMonitor();
        }
        return instance;
    }

    @Override
    public final void start() {
        // N is API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            managers = MultiSimUtils.getTelephonyManagers();
        } else {
            managers = new ArrayList<>();

            telephonyManager = (TelephonyManager) RaltaTiaNdcSdk
                    .applicationContext.getSystemService(
                            Context.TELEPHONY_SERVICE);

            managers.add(telephonyManager);
        }
        startListening(managers);
    }

    private void startListening(List<TelephonyManager> telephonyManagers) {

        for (final TelephonyManager manager : telephonyManagers) {

            // Captures the monitor itself, because inside the anonymous listener 'this' refers to
            // the listener.
            final SignalStrengthMonitor outer = this;
            PhoneStateListener listener = new PhoneStateListener() {

                @Override
                public void onSignalStrengthsChanged(
                        SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // The observer is notified on the main thread, whatever thread the callback
                    // arrives on. It receives only this monitor, not the SignalStrength value.
                    Handler mainHandler = new Handler(RaltaTiaNdcSdk
                            .applicationContext.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ContinuousMonitorObserver.getInstance().onMonitorUpdated(outer);
                        }
                    });
                }
            };
            manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            listeners.put(manager, listener);
        }
    }

    @Override
    public final void stop() {
        if (managers != null) {
            for (TelephonyManager manager : managers) {
                PhoneStateListener listener = listeners.get(manager);
                if (listener != null) {
                    // LISTEN_NONE removes every event subscription held by this listener on that
                    // manager.
                    manager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }

}
