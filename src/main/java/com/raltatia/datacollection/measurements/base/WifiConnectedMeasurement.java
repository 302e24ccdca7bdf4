/*
 * Records the type of the currently active network, or -1 when there is none, into a fresh result
 * on each perform(); getResult() notifies finish listeners and hands that result back.
 */
package com.raltatia.datacollection.measurements.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;

public class WifiConnectedMeasurement extends AbstractFinishListenable implements SingleMeasurement {

    private static final String logTag = WifiConnectedMeasurement.class
            .getSimpleName();
    /**
     * Replaced on each perform(), so a later run never modifies a result object already returned.
     */
    private WifiConnectedMeasurementResult result;

    @Override
    public void perform(MeasurementInstruction instruction) {
        this.result = new WifiConnectedMeasurementResult();
        // Runtime permission checks exist from API 23, so on 22 and below the install-time grant
        // is enough. When the check fails, the result is created but no connection type is set on
        // it.
        if (Build.VERSION.SDK_INT <= 22 || RaltaTiaNdcSdk.applicationContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) RaltaTiaNdcSdk
                    .applicationContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // getType() yields a ConnectivityManager TYPE_* constant such as TYPE_WIFI or
                // TYPE_MOBILE.
                result.setConnectionType(activeNetwork.getType());
            } else {
                // -1 marks that there is no active network at all.
                result.setConnectionType(-1);
            }
        }
    }

    @Override
    public final Saveable getResult() {
        notifyFinished();
        // Null if getResult() is called before perform().
        return result;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.WIFI_ON_OFF;
    }

    @Override
    public final int getInterval() {
        return 0;
    }
}
