/*
 * Runs a one-shot scan of the cells the phone can see. It reads the operator code, builds one
 * SingleCellScanMeasurementResult per cell the platform reports and, when the instruction asks for
 * saving, notifies finish listeners and inserts the results into the measurement database. The
 * TelephonyManager and result list are static and replaced on each perform, so addCellResults
 * relies on perform having set both. Listeners live in a static set shared by all instances.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.AbstractFinishListenable;
import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.OnMeasurementListener;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.ScanMeasurement;
import com.raltatia.datacollection.utils.PermissionUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class CellScanMeasurement extends AbstractFinishListenable implements ScanMeasurement {

    private static final String TAG = CellScanMeasurement.class.getSimpleName();

    /*
        Status
     */
    private static TelephonyManager telephonyManager;
    /**
     * A new list is created on each perform, so results from an earlier scan are dropped rather
     * than accumulated.
     */
    private static List<Saveable> cellResults;

    /*
        Listeners
     */
    static Set<OnMeasurementListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public final int getInterval() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        telephonyManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        /*
            Get the network operator, and if that is poor also try to get it from the SIM card.
         */
        String networkId;
        {
            String simNetworkId =
                    telephonyManager.getNetworkOperator();
            String sim = telephonyManager.getSimOperator();

            // The network operator code is kept only when it has at least four characters; for
            // example "31026" is used, while "" falls back to the SIM operator code.
            networkId = (simNetworkId.length() >= 4) ? simNetworkId : sim;
        }

        cellResults = new CopyOnWriteArrayList<>();

        // Without location permission, or if the scan throws a SecurityException, the list stays
        // empty or partial, but listeners are still notified and an empty or partial list is still
        // saved.
        if (PermissionUtils.hasLocationPermission())
            try {
                addCellResults(instruction, networkId);
            } catch (SecurityException ignored) {
            }

        notifyListeners();
        // Finish listeners are notified only on save, and before the insert.
        if (instruction.save) {
            MeasurementDatabase database = MeasurementDatabase.getInstance();
            notifyFinished();
            database.insertScans(cellResults);
        }
    }

    private static void addCellResults(MeasurementInstruction instruction, String networkId) {
        // handle pre-M builds
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<NeighboringCellInfo> info = telephonyManager.getNeighboringCellInfo();
            if (info != null) {
                for (NeighboringCellInfo eachInfo : info) {
                    cellResults.add(new SingleCellScanMeasurementResult(instruction, eachInfo, networkId));
                }
            }
        } else {
            List<CellInfo> info = telephonyManager.getAllCellInfo();
            if (info != null) {
                for (CellInfo eachInfo : info) {
                    cellResults.add(new SingleCellScanMeasurementResult(instruction, eachInfo, networkId));
                }
            }
        }

    }

    private static void notifyListeners() {
        for (OnMeasurementListener listener : listeners) {
        }
    }

    @Expose
    public static void addListener(OnMeasurementListener listener) {
        listeners.add(listener);
    }

    @Expose
    public static void removeListener(OnMeasurementListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CELL_SCAN;
    }
}
