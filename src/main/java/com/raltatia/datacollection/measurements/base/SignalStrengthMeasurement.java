/*
 * Serves signal strength readings that are pushed in from outside rather than measured on demand:
 * perform and performForSims do nothing. updateSignalStrength stores each reading in a static map
 * keyed by TelephonyManager and marks it as the latest. getRequiredListeners asks for the
 * SignalStrengthMonitor. getResult returns the latest result of any manager and getSimResults the
 * whole map; both signal finish. All state is static, so every instance sees the same readings.
 */
package com.raltatia.datacollection.measurements.base;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.continuous.SignalStrengthMonitor;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.MultiSimMeasurement;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the latest signal strength results, per telephony manager.
 */
public class SignalStrengthMeasurement extends AbstractFinishListenable implements HasRequiredListeners, MultiSimMeasurement, SingleMeasurement {
    private static final String logTag = SignalStrengthMeasurement.class.getSimpleName();
    /**
     * Starts as an empty result, so getResult before any update returns an object whose getValue
     * gives null for every column.
     */
    private static SignalStrengthMeasurementResult result = new SignalStrengthMeasurementResult();
    private static Map<TelephonyManager, Saveable> resultsByManager = new HashMap<>();

    @Override
    public void perform(MeasurementInstruction instruction) {
        // innocuous operation
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.SIGNAL_STRENGTH;
    }

    @Override
    public final Set<ContinuousMonitor> getRequiredListeners() {
        // A new set on each call, holding the monitor's single instance.
        Set<ContinuousMonitor> monitorSet = new HashSet<>();
        monitorSet.add(SignalStrengthMonitor.getInstance());
        return monitorSet;
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final void performForSims(MeasurementInstruction instruction, List<TelephonyManager> telephonyManagers) {
        // do nothing
    }

    @Override
    public final Map<TelephonyManager, Saveable> getSimResults() {
        notifyFinished();
        // Returns the static map itself, not a copy, so later updates appear in it and changes by
        // the caller affect this class.
        return resultsByManager;
    }

    /**
     * A manager seen before has its existing result updated in place; a new one gets a fresh
     * result added to the map. Either way result then points at that manager's entry, e.g. after
     * updates for SIM A then SIM B, getResult returns B's.
     */
    public static void updateSignalStrength(SignalStrength signalStrength, TelephonyManager manager) {
        SignalStrengthMeasurementResult managerResult;
        if (resultsByManager.containsKey(manager)) {
            managerResult = (SignalStrengthMeasurementResult) resultsByManager.get(manager);
            managerResult.update(signalStrength, manager);
        } else {
            managerResult = new SignalStrengthMeasurementResult();
            managerResult.update(signalStrength, manager);
            resultsByManager.put(manager, managerResult);
        }
        result = managerResult;
    }
}
