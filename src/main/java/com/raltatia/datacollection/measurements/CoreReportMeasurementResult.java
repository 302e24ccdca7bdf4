/*
 * A result type whose column list and upgrade statements are exactly those of a core row.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * A report's row: a core measurement with the report's own result.
 */
public class CoreReportMeasurementResult extends GenericMeasurementResult {

    CoreReportMeasurementResult(Builder builder) {
        super(builder);
    }

    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        // Delegates with no extra groups, so a report row has the same columns as a core row.
        return CoreMeasurementResult.getFieldNames(addSuffixes);
    }

    public static List<String> getUpgradeQueries(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        return CoreMeasurementResult.getUpgradeStatements(newVersion, oldVersion, tableName, addSuffixes);
    }
}
