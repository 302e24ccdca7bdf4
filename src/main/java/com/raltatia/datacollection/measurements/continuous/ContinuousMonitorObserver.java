/*
 * Receives update callbacks from continuous monitors and pulls the fresh value into the matching
 * measurement. Only signal-strength monitors are handled; updates from any other monitor are
 * ignored.
 */
package com.raltatia.datacollection.measurements.continuous;

import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.utils.MultiSimUtils;

/**
 * Takes the new values of the continuous monitors into their measurements.
 */
public class ContinuousMonitorObserver {
    private static ContinuousMonitorObserver instance;

    public static ContinuousMonitorObserver getInstance() {
        if (instance == null) {
            instance = new ContinuousMonitorObserver();
        }
        return instance;
    }

    public void onMonitorUpdated(ContinuousMonitor monitor) {
        // The callback carries no value, so the strength is read back per SIM from each
        // TelephonyManager. getSignalStrength exists only from API 28, so on older devices the
        // update is dropped.
        if (monitor instanceof SignalStrengthMonitor && Build.VERSION.SDK_INT >= 28) {
            for (TelephonyManager manager : MultiSimUtils.getTelephonyManagers()) {
                SignalStrength signalStrength = manager.getSignalStrength();
                // A SIM with no strength yet returns null and is skipped, leaving its stored value
                // untouched by this call.
                if (signalStrength != null) {
                    SignalStrengthMeasurement.updateSignalStrength(signalStrength, manager);
                }
            }
        }
    }
}
