/*
 * Contract for measurements run once per SIM, each SIM reached through its own TelephonyManager.
 */
package com.raltatia.datacollection.measurements.templates;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementInstruction;

import java.util.List;
import java.util.Map;

/**
 * A measurement taken once per SIM.
 */
public interface MultiSimMeasurement {
    /**
     * @param telephonyManagers one per SIM; null for the SIMs of the device
     */
    void performForSims(MeasurementInstruction instruction, List<TelephonyManager> telephonyManagers);

    /**
     * Results keyed by the TelephonyManager of the SIM they came from, one Saveable per SIM.
     */
    Map<TelephonyManager, Saveable> getSimResults();
}
