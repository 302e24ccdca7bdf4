/*
 * Holds start and end snapshots of the device's traffic counters, split by interface, direction
 * and unit, and saves the end snapshot as twelve total columns. getUsage reads the current
 * counters from TrafficStats and derives Wi-Fi from the total and mobile counts.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.net.TrafficStats;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

/**
 * The device's traffic counters at the start and the end of a DataUsageMeasurement. The rows keep
 * the counters at the end (totals since boot), from which the hourly and daily use is worked out.
 */
public class DataUsageMeasurementResult implements Saveable {

    public enum DataInterface { WIFI, CELL }

    public enum DataDirection { TX, RX }

    public enum DataUnit { BYTES, PACKETS, DROPPED }

    /**
     * Set outside this class; only the end values are saved.
     */
    long startWifiTxBytes, startWifiRxBytes, startCellTxBytes, startCellRxBytes;
    long startWifiTxPackets, startWifiRxPackets, startCellTxPackets, startCellRxPackets;
    long startWifiTxDropped, startWifiRxDropped, startCellTxDropped, startCellRxDropped;
    long endWifiTxBytes, endWifiRxBytes, endCellTxBytes, endCellRxBytes;
    long endWifiTxPackets, endWifiRxPackets, endCellTxPackets, endCellRxPackets;
    long endWifiTxDropped, endWifiRxDropped, endCellTxDropped, endCellRxDropped;
    long startTime, endTime;

    public enum SaveableField implements DbField {
        DT_TOT_TX_BYTES_CELL, DT_TOT_RX_BYTES_CELL, DT_TOT_TX_BYTES_WIFI, DT_TOT_RX_BYTES_WIFI,
        DT_TOT_TX_PACKETS_CELL, DT_TOT_RX_PACKETS_CELL, DT_TOT_TX_PACKETS_WIFI, DT_TOT_RX_PACKETS_WIFI,
        DT_TOT_TX_DROPPED_CELL, DT_TOT_RX_DROPPED_CELL, DT_TOT_TX_DROPPED_WIFI, DT_TOT_RX_DROPPED_WIFI;

        @Override
        public final Class getType() {
            return Long.class;
        }
    }

    /**
     * The counter now. The device counts mobile and all traffic; Wi-Fi is the difference. It keeps
     * no dropped counts, so DROPPED is TrafficStats.UNSUPPORTED, as is any counter the device
     * doesn't keep.
     */
    public long getUsage(DataInterface dataInterface, DataDirection direction, DataUnit unit) {
        // Checked first, so a dropped count never queries TrafficStats.
        if (unit == DataUnit.DROPPED) {
            return TrafficStats.UNSUPPORTED;
        }
        boolean tx = direction == DataDirection.TX;
        boolean bytes = unit == DataUnit.BYTES;
        long mobile = tx ? (bytes ? TrafficStats.getMobileTxBytes() : TrafficStats.getMobileTxPackets())
                : (bytes ? TrafficStats.getMobileRxBytes() : TrafficStats.getMobileRxPackets());
        if (dataInterface == DataInterface.CELL) {
            return mobile;
        }
        long total = tx ? (bytes ? TrafficStats.getTotalTxBytes() : TrafficStats.getTotalTxPackets())
                : (bytes ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalRxPackets());
        // Wi-Fi is total minus mobile: a total of 10,000 and mobile of 3,000 give 7,000. An
        // unsupported mobile counter (-1) is clamped to 0, so Wi-Fi takes the whole total, and an
        // unsupported total is returned as it is.
        return total == TrafficStats.UNSUPPORTED ? total : total - Math.max(mobile, 0);
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Listed in SaveableField's order, because each column picks its value by ordinal;
        // reordering either list would silently put values in the wrong columns.
        long[] ends = {endCellTxBytes, endCellRxBytes, endWifiTxBytes, endWifiRxBytes,
                endCellTxPackets, endCellRxPackets, endWifiTxPackets, endWifiRxPackets,
                endCellTxDropped, endCellRxDropped, endWifiTxDropped, endWifiRxDropped};
        for (SaveableField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName(), ends[field.ordinal()]);
        }
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
