package com.raltatia.datacollection.measurements.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.utils.PreferenceManager;

public class CurrentWifiMeasurement extends AbstractFinishListenable implements SingleMeasurement {
    @SuppressWarnings("unused")
    private static final String TAG = CurrentWifiMeasurement.class.getSimpleName();

    /**
     * A colon-separated MAC address is 17 characters, as in "00:11:22:33:44:55".
     */
    private static final int BSSID_LENGTH = 17;

    private CurrentWifiMeasurementResult result;

    /**
     * Gets current WiFi details and optionally initiates a WiFi scan.
     */
    @Override
    public void perform(MeasurementInstruction instruction) {
        String currentBssid = null;

        // Without CHANGE_WIFI_STATE permission nothing runs and result keeps its earlier value,
        // which is null on the first run.
        if (ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext,
                Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED){
            WifiManager wifiManager = (WifiManager) RaltaTiaNdcSdk.applicationContext
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifiManager != null ? wifiManager
                    .getConnectionInfo() : null;

            if (info != null) {
                currentBssid = info.getBSSID();
            }

            // Initiate a scan periodically.
            long currentTime = System.currentTimeMillis();
            // A scan is due once an hour has passed, which is 3600000 ms. Moving the clock
            // backwards makes the difference negative, and no scan starts until it catches up.
            long deltaLastScan = currentTime - PreferenceManager.getLastWifiScanTime();
            if (deltaLastScan >= 3600000L) {
                // wifiManager may be null here, since only the connection info read above is
                // guarded against it.
                WifiScanMeasurement.startThrottledScan(wifiManager);
            }

            // Initiate a scan whenever a new BSSID connection is established.
            boolean validBssid =
                    (currentBssid != null) &&
                            (currentBssid.length() ==
                                    BSSID_LENGTH) &&
                            !currentBssid.equals("00:00:00:00:00:00") &&
                            !currentBssid.equals("FF:FF:FF:FF:FF:FF");

            // If the BSSID is valid (non-empty) and different from the last BSSID...
            // NB, BSSIDs persist across multiple measurements.
            if (validBssid && !currentBssid
                    .equals(PreferenceManager.getLastBssid())) {
                WifiScanMeasurement.startThrottledScan(wifiManager);

                // Since the BSSID is new, save it to prevent immediate duplication
                // of WiFi scans.
                saveLastBssid(currentBssid);

                // If the BSSID is no longer valid, then we can reset the stored
                // BSSID so that a future connection will trigger a scan.
            } else if (!validBssid) {
                // Clearing the stored BSSID means that reconnecting to the same access point later
                // counts as new and starts a scan.
                saveLastBssid(null);
            }

            // This is built even when wifiManager is null.
            result = new CurrentWifiMeasurementResult(wifiManager);
        }
    }

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CURRENT_WIFI;
    }

    @Override
    public final Saveable getResult() {
        // Finish listeners are told each time the result is read, not when perform completes.
        notifyFinished();
        return result;
    }

    private static void saveLastBssid(final String bssid) {
        // Null is stored as an empty string, so "" marks that no BSSID is known. A valid BSSID can
        // never equal it, because a valid one must be 17 characters long.
        PreferenceManager.setLastBssid(bssid == null ? "" : bssid);
    }

    static void saveLastScanTime(final long time) {
        PreferenceManager.setLastWifiScanTime(time);
    }

    static long getLastScanTime() {
        return PreferenceManager.getLastWifiScanTime();
    }
}
