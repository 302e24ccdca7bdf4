/*
 * Turns one neighbouring or scanned cell into a database row. The constructors fill an EnumMap
 * with whatever the cell's type offers, and toContentValues walks every field so absent ones
 * become nulls. Every row carries the scan time and network id, and CN_TYPE tells which group of
 * type-specific columns is filled. The static helpers hand the same enum to DbUtils for column
 * names and upgrade statements.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.NetworkTypeUtils.CellInfoType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One cell of a cell scan: its kind (CN_TYPE), identity and signal, with the time of the scan
 * and the network it was seen on.
 */
public class SingleCellScanMeasurementResult implements Saveable {
    /**
     * Holds only the keys that were put; get returns null for the rest.
     */
    private final Map<SaveableField, Object> values = new EnumMap<>(SaveableField.class);

    /**
     * Defines the column names, order and types; adding a constant adds a column to every row and
     * to the names DbUtils builds.
     */
    public enum SaveableField implements DbField {
        TIME(Long.class), NETWORK_ID(String.class), CN_TYPE(String.class),
        CN_LAC(Integer.class), CN_PSC(Integer.class), CN_CID(Integer.class), CN_RSSI(Integer.class),
        CN_GSM_CID(Integer.class), CN_GSM_LAC(Integer.class), CN_GSM_DBM(Integer.class),
        CN_WCDMA_CID(Integer.class), CN_WCDMA_LAC(Integer.class),
        CN_CDMA_BSID(Integer.class), CN_CDMA_NET_ID(Integer.class), CN_CDMA_SYS_ID(Integer.class), CN_CDMA_DBM(Integer.class),
        CN_LTE_CI(Integer.class), CN_LTE_PCI(Integer.class), CN_LTE_TAC(Integer.class), CN_LTE_DBM(Integer.class);

        final Class type;

        SaveableField(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }
    }

    private SingleCellScanMeasurementResult(MeasurementInstruction instruction, String networkId) {
        // A positive instruction id is used as the time, so all cells of one instruction share it.
        // An id of 0 or less falls back to the clock, so id 0 gives System.currentTimeMillis() at
        // construction.
        values.put(SaveableField.TIME, instruction.instructionId > 0 ? instruction.instructionId : System.currentTimeMillis());
        values.put(SaveableField.NETWORK_ID, networkId);
    }

    public SingleCellScanMeasurementResult(MeasurementInstruction instruction, NeighboringCellInfo cell, String networkId) {
        this(instruction, networkId);
        // NeighboringCellInfo carries no radio type here, so it is marked UNKNOWN and fills only
        // the generic LAC, PSC, CID and RSSI columns.
        values.put(SaveableField.CN_TYPE, CellInfoType.UNKNOWN);
        values.put(SaveableField.CN_LAC, cell.getLac());
        values.put(SaveableField.CN_PSC, cell.getPsc());
        values.put(SaveableField.CN_CID, cell.getCid());
        values.put(SaveableField.CN_RSSI, cell.getRssi());
    }

    public SingleCellScanMeasurementResult(MeasurementInstruction instruction, CellInfo cell, String networkId) {
        this(instruction, networkId);
        // Starts as UNKNOWN, so a CellInfo of any other class gets only time, network id and type.
        CellInfoType type = CellInfoType.UNKNOWN;
        if (cell instanceof CellInfoGsm) {
            type = CellInfoType.GSM;
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            values.put(SaveableField.CN_GSM_CID, id.getCid());
            values.put(SaveableField.CN_GSM_LAC, id.getLac());
            values.put(SaveableField.CN_GSM_DBM, ((CellInfoGsm) cell).getCellSignalStrength().getDbm());
        } else if (cell instanceof CellInfoWcdma) {
            type = CellInfoType.WCDMA;
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            values.put(SaveableField.CN_WCDMA_CID, id.getCid());
            values.put(SaveableField.CN_WCDMA_LAC, id.getLac());
            // WCDMA puts its scrambling code in the shared CN_PSC column and records no signal
            // level.
            values.put(SaveableField.CN_PSC, id.getPsc());
        } else if (cell instanceof CellInfoCdma) {
            type = CellInfoType.CDMA;
            CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
            values.put(SaveableField.CN_CDMA_BSID, id.getBasestationId());
            values.put(SaveableField.CN_CDMA_NET_ID, id.getNetworkId());
            values.put(SaveableField.CN_CDMA_SYS_ID, id.getSystemId());
            values.put(SaveableField.CN_CDMA_DBM, ((CellInfoCdma) cell).getCellSignalStrength().getDbm());
        } else if (cell instanceof CellInfoLte) {
            type = CellInfoType.LTE;
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            values.put(SaveableField.CN_LTE_CI, id.getCi());
            values.put(SaveableField.CN_LTE_PCI, id.getPci());
            values.put(SaveableField.CN_LTE_TAC, id.getTac());
            values.put(SaveableField.CN_LTE_DBM, ((CellInfoLte) cell).getCellSignalStrength().getDbm());
        }
        // Passed to DbUtils.putValue as the enum object itself, though the column is declared
        // String.
        values.put(SaveableField.CN_TYPE, type);
    }

    public Object getValue(SaveableField field) {
        return values.get(field);
    }

    /**
     * Builds the column list from the enum; addSuffixes goes straight to DbUtils.
     */
    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        // Uses the same enum as toContentValues, so the upgrade covers exactly the columns that
        // are written.
        return DbUtils.getColumnNames(newVersion, oldVersion, tableName, SaveableField.values(), addSuffixes);
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        // Every field is written, present or not, so each row has the same column set.
        for (SaveableField field : SaveableField.values()) {
            DbUtils.putValue(contentValues, field.getColumnName(), values.get(field));
        }
        return contentValues;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
