/*
 * Wraps one Wi-Fi ScanResult with a time fixed at construction and copies its fields into the six
 * columns named by SaveableField. The static helpers give DbUtils the same enum for column names
 * and schema upgrades. No schedule event is raised.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.net.wifi.ScanResult;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * One access point of a Wi-Fi scan, with the time of the scan (that of the core measurement
 * taken with it).
 */
public class SingleWifiScanMeasurementResult implements Saveable {
    private final long time;
    private final ScanResult scanResult;

    public enum SaveableField implements DbField {
        TIME(Long.class), WS_BSSID(String.class), WS_SSID(String.class), WS_CAPABILITIES(String.class),
        WS_FREQUENCY(Integer.class), WS_LEVEL(Integer.class);

        final Class type;

        SaveableField(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }
    }

    public SingleWifiScanMeasurementResult(MeasurementInstruction instruction, ScanResult scanResult) {
        // A positive instruction id serves as the time, so every access point of one scan shares
        // it. Otherwise the clock is read when the object is built, not when it is saved.
        this.time = instruction.instructionId > 0 ? instruction.instructionId : System.currentTimeMillis();
        // Kept by reference and read only in toContentValues, so any change to the ScanResult
        // before saving shows up in the row.
        this.scanResult = scanResult;
    }

    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(newVersion, oldVersion, tableName, SaveableField.values(), addSuffixes);
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // TIME comes from the stored long, not from the ScanResult's own timestamp.
        values.put(SaveableField.TIME.getColumnName(), time);
        values.put(SaveableField.WS_BSSID.getColumnName(), scanResult.BSSID);
        values.put(SaveableField.WS_SSID.getColumnName(), scanResult.SSID);
        values.put(SaveableField.WS_CAPABILITIES.getColumnName(), scanResult.capabilities);
        values.put(SaveableField.WS_FREQUENCY.getColumnName(), scanResult.frequency);
        values.put(SaveableField.WS_LEVEL.getColumnName(), scanResult.level);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
