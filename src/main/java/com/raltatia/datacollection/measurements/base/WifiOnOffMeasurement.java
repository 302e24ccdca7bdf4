package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

/**
 * Whether Wi-Fi is on.
 */
public class WifiOnOffMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    @Override
    public void perform(MeasurementInstruction instruction) {
        WifiManager wifiManager = (WifiManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiOnOffMeasurementResult.getInstance().setWifiOn(wifiManager != null && wifiManager.isWifiEnabled());
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        return WifiOnOffMeasurementResult.getInstance();
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.WIFI_ON_OFF;
    }
}
