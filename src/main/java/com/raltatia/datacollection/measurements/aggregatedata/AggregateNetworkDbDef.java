/*
 * Lists the columns of the aggregate network-state tables with their Java types and turns them
 * into a column list or upgrade statements through DbUtils.
 */
package com.raltatia.datacollection.measurements.aggregatedata;

import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * The hourly and daily tables of how many samples saw each network state.
 */
public class AggregateNetworkDbDef {

    public enum SaveableField implements DbField {
        TIME(Long.class), NETWORK_TYPE(String.class), NETWORK_TYPE_INT(Integer.class), SS_STATE(Integer.class),
        SS_ROAMING(Boolean.class), SAMPLES(Long.class);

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
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        // Passes the versions and the table name to DbUtils unchanged, together with this table's
        // columns in declaration order.
        return DbUtils.getColumnNames(newVersion, oldVersion, tableName, SaveableField.values(), addSuffixes);
    }
}
