/*
 * Reads whether Wi-Fi is enabled at the moment perform is called and writes it into the shared
 * WifiOnOffMeasurementResult singleton. result() then hands back that same object for saving, so
 * whatever wrote to it last is what gets saved.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;

/**
 * Whether Wi-Fi is on.
 */
public class WifiOnOffMeasurement extends InstantMeasurement {

    @Override
    public void perform(MeasurementInstruction instruction) {
        WifiManager wifiManager = (WifiManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager is recorded as Wi-Fi off instead of failing.
        WifiOnOffMeasurementResult.getInstance().setWifiOn(wifiManager != null && wifiManager.isWifiEnabled());
    }

    @Override
    Saveable result() {
        return WifiOnOffMeasurementResult.getInstance();
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.WIFI_ON_OFF;
    }
}
