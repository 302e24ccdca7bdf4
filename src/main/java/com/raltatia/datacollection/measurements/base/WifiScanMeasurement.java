/*
 * Starts Wi-Fi scans and turns their results into one saveable result per network. perform()
 * starts a scan when CHANGE_WIFI_STATE is granted and, if the instruction asks to save, reads the
 * results one second later and inserts each one into the wifi_scan table. getResults() can also be
 * called directly; it reads the latest results from the shared static WifiManager, which perform()
 * must have set. startThrottledScan() is a separate entry point that skips the scan if its own
 * previous scan started 300 ms or less ago.
 */
package com.raltatia.datacollection.measurements.base;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.ScanMeasurement;
import com.raltatia.datacollection.utils.PermissionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiScanMeasurement extends AbstractFinishListenable implements
        ScanMeasurement {

    /**
     * Kept from the last perform() and passed into each per-network result built by getResults().
     */
    private MeasurementInstruction instruction;
    private static WifiManager wifiManager;
    private static final String logTag = WifiScanMeasurement.class.getSimpleName();

    /**
     * Only startThrottledScan() updates this, so scans started by perform() do not reset the
     * throttle.
     */
    private static long lastScanTime = 0;

    public static void startThrottledScan(WifiManager wifiManager) {
        if (ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext,
                Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                && wifiManager != null) {
            long currentTime = System.currentTimeMillis();
            long elapsedScanTime = currentTime - lastScanTime;
            // With lastScanTime at 800, a call at 1000 gives 200 and is skipped; a call at 1101
            // gives 301, scans, and sets lastScanTime to 1101.
            if (elapsedScanTime > 300L) {
                // Records the scan start time through CurrentWifiMeasurement before starting, the
                // same as perform() does.
                CurrentWifiMeasurement.saveLastScanTime(System.currentTimeMillis());
                wifiManager.startScan();
                lastScanTime = currentTime;
            }
        }
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        if (ContextCompat.checkSelfPermission(RaltaTiaNdcSdk
                        .applicationContext,
                Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            this.instruction = instruction;

            wifiManager = (WifiManager) RaltaTiaNdcSdk
                    .applicationContext.getSystemService(
                            Context.WIFI_SERVICE);
            CurrentWifiMeasurement.saveLastScanTime(System.currentTimeMillis());
            wifiManager.startScan();
            if (instruction.save) {
                // Reads results getInterval() ms (1000) after starting the scan, giving the scan time
                // to complete before its results are stored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Called for its side effect of setting up MeasurementDatabase.instance,
                        // which the insert below reads directly.
                        MeasurementDatabase.getInstance();
                        for (Saveable saveable : getResults()) {
                            // Each result fills its own new ContentValues, giving one row per
                            // scanned network.
                            ContentValues values = saveable.toContentValues(new ContentValues());
                            MeasurementDatabase.instance.insert(
                                    "wifi_scan", null, values);
                        }
                    }
                }, getInterval());
            }
        }
    }

    public final List<Saveable> getResults() {
        List<ScanResult> results = null;
        List<Saveable> resultsToSend = new CopyOnWriteArrayList<>();
        // Results are read only when PermissionUtils.hasPermissions() passes; otherwise an empty
        // list comes back and finish listeners are not notified.
        if (PermissionUtils.hasPermissions()) {
            try {
                results = wifiManager.getScanResults();
            } catch (SecurityException e) {
                // The permission may have been revoked since perform()
            }
        }
        // notifyFinished() fires whenever the platform returned a list, even an empty one, and is
        // skipped only when no list was obtained.
        if (results != null) {
            for (ScanResult scanResult : results) {
                resultsToSend.add(new SingleWifiScanMeasurementResult(
                        instruction, scanResult));
            }
            notifyFinished();
        }
        return resultsToSend;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.WIFI_SCAN;
    }

    @Override
    public final int getInterval() {
        return 1000;
    }
}
