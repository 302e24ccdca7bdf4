/*
 * Extends the core column groups with location, speed test and public address groups, and builds
 * the column list and upgrade statements from that longer list.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.measurements.base.PublicIpMeasurementResult;
import com.raltatia.datacollection.measurements.speedtest.SpeedMeasurementResult;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A speed test's row: the test's result, the core measurement taken with it (with the location
 * when there was a fix) and the public address.
 */
public class CoreSpeedMeasurementResult extends GenericMeasurementResult {

    /**
     * A copy, because the core list is fixed-size and shared; appending here leaves core rows
     * unchanged.
     */
    private static final List<DbField[]> FIELDS = new ArrayList<>(CoreMeasurementResult.FIELDS);

    static {
        // Appended after all core groups in the order location, speed, public address, which is
        // also the order of the extra columns.
        FIELDS.add(LocationMeasurementResult.SaveableField.values());
        FIELDS.add(SpeedMeasurementResult.SaveableField.values());
        FIELDS.add(PublicIpMeasurementResult.SaveableField.values());
    }

    CoreSpeedMeasurementResult(Builder builder) {
        super(builder);
    }

    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        return CoreMeasurementResult.getFieldNames(FIELDS, addSuffixes);
    }

    public static List<String> getUpgradeQueries(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        return CoreMeasurementResult.getUpgradeStatements(FIELDS, newVersion, oldVersion, tableName, addSuffixes);
    }
}
