/*
 * Defines the column groups of a core measurement row in a fixed order and turns them into a
 * column list or into schema upgrade statements. The package-level helpers accept any list of
 * groups, so other result types can append their own groups to a copy of FIELDS and reuse them.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult;
import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;
import com.raltatia.datacollection.measurements.base.SubscriptionMeasurementResult;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurementResult;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns of a core measurement's row: the routine's name and the columns of its
 * sub-results (time, data use, Wi-Fi, and per SIM the cell, signal, service and subscription).
 */
public class CoreMeasurementResult {

    enum SaveableField implements DbField {
        NAME;

        @Override
        public final Class getType() {
            return String.class;
        }
    }

    /**
     * This order sets both the order of the columns in getFieldNames and the order of the upgrade
     * statements. Arrays.asList gives a fixed-size list, so extending it means copying it first.
     */
    static final List<DbField[]> FIELDS = Arrays.<DbField[]>asList(SaveableField.values(),
            TimeMeasurementResult.SaveableField.values(), DataUsageMeasurementResult.SaveableField.values(),
            CurrentWifiMeasurementResult.SaveableField.values(), WifiConnectedMeasurementResult.SaveableField.values(),
            CellInfoMeasurementResult.SaveableField.values(), SignalStrengthMeasurementResult.SaveableField.values(),
            ServiceStateMeasurementResult.SaveableField.values(), SubscriptionMeasurementResult.SaveableField.values());

    static String getFieldNames(List<DbField[]> groups, DbUtils.AddSuffixes addSuffixes) {
        StringBuilder sb = new StringBuilder();
        for (DbField[] group : groups) {
            // Puts the separator only between groups: groups listing "A" and "B, C" give "A, B,
            // C".
            sb.append(sb.length() > 0 ? ", " : "").append(DbUtils.getColumnNames(group, addSuffixes));
        }
        return sb.toString();
    }

    static List<String> getUpgradeStatements(List<DbField[]> groups, int newVersion, int oldVersion, String tableName,
                                             DbUtils.AddSuffixes addSuffixes) {
        List<String> statements = new ArrayList<>();
        for (DbField[] group : groups) {
            // Each group's statements are appended in FIELDS order into one list.
            statements.addAll(DbUtils.getColumnNames(newVersion, oldVersion, tableName, group, addSuffixes));
        }
        return statements;
    }

    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        return getFieldNames(FIELDS, addSuffixes);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        return getUpgradeStatements(FIELDS, newVersion, oldVersion, tableName, addSuffixes);
    }

    /**
     * Returns a plain GenericMeasurementResult builder; the core columns come only from the
     * sub-results added to it.
     */
    static GenericMeasurementResult.Builder newBuilder() {
        return GenericMeasurementResult.builder();
    }
}
