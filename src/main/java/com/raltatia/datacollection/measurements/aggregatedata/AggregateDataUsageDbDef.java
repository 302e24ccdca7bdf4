/*
 * Lists the aggregate data-use columns with their Java types and turns them into a column list or
 * upgrade statements through DbUtils.
 */
package com.raltatia.datacollection.measurements.aggregatedata;

import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * The hourly and daily tables of data use per network (0 cell, 1 Wi-Fi) and direction: the
 * counters' lowest and highest value in the slot, and the bytes used.
 */
public class AggregateDataUsageDbDef {

    public enum SaveableField implements DbField {
        TIME(Long.class), NETWORK_CONNECTION_TYPE(Integer.class), DIRECTION(String.class), MIN(Long.class),
        MAX(Long.class), TOTAL(Long.class);

        final Class type;

        /**
         * Each constant carries its column's Java type, which getType returns.
         */
        SaveableField(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }
    }

    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        // Both methods take the columns in declaration order.
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(newVersion, oldVersion, tableName, SaveableField.values(), addSuffixes);
    }
}
