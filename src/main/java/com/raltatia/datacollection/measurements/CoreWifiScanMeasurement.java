/*
 * Runs a CoreMeasurement and a WifiScanMeasurement on the same instruction. This measurement
 * reports finish when the core measurement finishes, not the scan. Rows live in the shared
 * MeasurementDatabase. The cursor pairs the newest composite_measurements rows with wifi_scan rows
 * that have an equal TIME, and deletion removes wifi_scan rows by _id.
 */
package com.raltatia.datacollection.measurements;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.base.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;
import com.raltatia.datacollection.measurements.templates.HasDbTable;
import com.raltatia.datacollection.measurements.templates.HasRequiredListeners;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.ScanMeasurement;
import com.raltatia.datacollection.measurements.templates.SingleMeasurement;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.Set;

public class CoreWifiScanMeasurement extends AbstractFinishListenable implements HasDbTable,
        HasRequiredListeners, ScanMeasurement, SingleMeasurement {

    private final String query;

    private CoreMeasurement measurement;
    private WifiScanMeasurement wifiScan;

    public CoreWifiScanMeasurement() {
        // The limit of 3000 applies to composite rows before the join. Composite rows without a
        // matching TIME drop out. One composite row can match several scan rows, so the cursor can
        // hold more than 3000 rows.
        query = "select * from (select * from composite_measurements order by _id desc limit 3000) aaa inner join wifi_scan bbb  on aaa.TIME = bbb.TIME ";
    }

    @Override
    public final Set<ContinuousMonitor> getRequiredListeners() {
        return new CoreMeasurement().getRequiredListeners();
    }

    @Override
    public final Saveable getResult() {
        return measurement.getResult();
    }

    @Override
    public void perform(final MeasurementInstruction instruction) {
        // Both sub-measurements receive this same instruction, with its save flag unchanged, so
        // each of them follows it.
        instruction.instructionId = System.currentTimeMillis();
        measurement = new CoreMeasurement();

        measurement.perform(instruction);

        // Finish depends only on the core measurement. The wifi scan started after it is not
        // waited for.
        measurement.addFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                CoreWifiScanMeasurement.this.notifyFinished();
            }
        });

        wifiScan = new WifiScanMeasurement();
        wifiScan.perform(instruction);
    }

    @Override
    public final int getInterval() {
        // The interval is at least 1000: a core interval of 500 gives 1000.
        return Math.max(measurement.getInterval(), 1000);
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CORE_X_WIFISCAN;
    }

    @Override
    public final Database getDb() {
        return MeasurementDatabase.getInstance();
    }

    @Override
    public final String getTableName() {
        return "wifi_scan";
    }

    @Override
    public final Cursor getCursor() {
        return MeasurementDatabase.getInstance().getDatabase().rawQuery(query, null);
    }

    // Only the wifi_scan rows are deleted; the joined measurement rows are kept
    @Override
    public final void deleteRange(int min, int max) {
        // The bounds are bound as arguments and are inclusive at both ends.
        MeasurementDatabase.getInstance().getDatabase().delete("wifi_scan", "_id >= ? AND _id <= ?",
                new String[]{String.valueOf(min), String.valueOf(max)});
        DbUtils.afterRowsDeleted(MeasurementDatabase.getInstance(), "wifi_scan");
    }
}
