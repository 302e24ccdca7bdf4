/*
 * Turns one scanned neighbour cell and its time into display values read through @Expose getters.
 * On SDK above 22, each identifier and the dBm reading come from the per-technology field picked
 * by the stored CN_TYPE. On older SDKs a single legacy field is used whatever the type. Missing
 * values read as -1, and getSignalDbm feeds the percent and bar getters, which work on an ASU of
 * (dBm + 113) / 2.
 */
package com.raltatia.datacollection.uitranslators;

import android.os.Build;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult.SaveableField;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.raltatia.datacollection.utils.NetworkTypeUtils.CellInfoType;

public class CellSignalNeighbour {
    /**
     * Each public getter that reads cellScan returns its fallback when cellScan is null, before
     * reaching readCellField, which has no guard.
     */
    SingleCellScanMeasurementResult cellScan;
    TimeMeasurementResult time;

    @Expose
    public int getOldLac() {
        if (cellScan == null) {
            return -1;
        }
        int lac = -1;
        // On SDK above 22 the field depends on the stored cell type, and a type with no case gives
        // -1. Below that, the legacy CN_LAC field is used for all types.
        if (Build.VERSION.SDK_INT > 22) {
            CellInfoType cellType = (CellInfoType) cellScan.getValue(SingleCellScanMeasurementResult.SaveableField.CN_TYPE);
            switch (cellType) {
                case GSM:
                    //LAC
                    lac = readCellField(SaveableField.CN_GSM_LAC);
                    break;
                case WCDMA:
                    //LAC
                    lac = readCellField(SaveableField.CN_WCDMA_LAC);
                    break;
                case CDMA:
                    //CDMA_NET_ID
                    lac = readCellField(SaveableField.CN_CDMA_NET_ID);
                    break;
                case LTE:
                    //LTE_TAC
                    //LAC
                    lac = readCellField(SaveableField.CN_LTE_TAC);
                    break;
                default:
                    lac = -1;
            }
        } else {
            lac = readCellField(SaveableField.CN_LAC);
        }
        return lac;
    }

    @Expose
    public int getOldPsc() {
        if (cellScan == null) {
            return -1;
        }
        int psc = -1;
        // On SDK above 22, GSM and WCDMA give -1 without reading any field, so only CDMA and LTE
        // yield a value. Older SDKs read CN_PSC for every type.
        if (Build.VERSION.SDK_INT > 22) {
            CellInfoType cellType = (CellInfoType) cellScan.getValue(SingleCellScanMeasurementResult.SaveableField.CN_TYPE);
            switch (cellType) {
                case GSM:
                    //PSC
                    psc = -1;
                    break;
                case WCDMA:
                    //PSC
                    psc = -1;
                    break;
                case CDMA:
                    //PSC
                    //CN_CDMA_SYS_ID
                    psc = readCellField(SaveableField.CN_CDMA_SYS_ID);
                    break;
                case LTE:
                    //PSC
                    //CN_LTE_PCI
                    psc = readCellField(SaveableField.CN_LTE_PCI);
                    break;
                default:
                    psc = -1;
            }
        } else {
            //PSC
            psc = readCellField(SaveableField.CN_PSC);
        }
        return psc;
    }

    @Expose
    public int getOldCid() {
        if (cellScan == null) {
            return -1;
        }
        int cid = -1;
        // As in getOldLac, the identifier field follows the cell type on SDK above 22 and is the
        // single CN_CID field below that.
        if (Build.VERSION.SDK_INT > 22) {
            CellInfoType cellType = (CellInfoType) cellScan.getValue(SingleCellScanMeasurementResult.SaveableField.CN_TYPE);
            switch (cellType) {
                case GSM:
                    //CN_GSM_CID
                    cid = readCellField(SaveableField.CN_GSM_CID);
                    break;
                case WCDMA:
                    //CN_WCDMA_CID
                    cid = readCellField(SaveableField.CN_WCDMA_CID);
                    break;
                case CDMA:
                    //CN_CDMA_BSID
                    cid = readCellField(SaveableField.CN_CDMA_BSID);
                    break;
                case LTE:
                    //CN_LTE_CI
                    cid = readCellField(SaveableField.CN_LTE_CI);
                    break;
                default:
                    cid = -1;
            }
        } else {
            //CN_CID
            cid = readCellField(SaveableField.CN_CID);
        }
        return cid;
    }

    /**
     * -1 replaces a missing value. cellScan must be non-null, which each caller checks first.
     */
    private Integer readCellField(SaveableField field) {
        Integer value = (Integer) cellScan.getValue(field);
        return value != null ? value : -1;
    }

    @Expose
    public long getTime() {
        // 0 stands for no recorded time.
        if (time != null) {
            long timestamp = time.timestamp;
            return timestamp;
        }
        return 0;
    }

    /**
     * -1 is the missing-signal marker here, and the percent and bar getters test for it
     * explicitly.
     */
    private int getSignalDbm() {
        if (cellScan == null) {
            return -1;
        }
        int signalDbm = -1;

        // On older SDKs the RSSI is converted as 2 × RSSI − 113, so an RSSI of 20 gives −73 dBm
        // and a missing RSSI of -1 gives -115.
        if (Build.VERSION.SDK_INT > 22) {
            CellInfoType cellType = (CellInfoType) cellScan.getValue(SingleCellScanMeasurementResult.SaveableField.CN_TYPE);
            // WCDMA has no dBm case here and yields -1, which the ASU-based percent and bars report
            // as no signal.
            switch (cellType) {
                case GSM:
                    //CN_GSM_DBM
                    signalDbm = readCellField(SaveableField.CN_GSM_DBM);
                    break;
                case CDMA:
                    //CN_CDMA_DBM
                    signalDbm = readCellField(SaveableField.CN_CDMA_DBM);
                    break;
                case LTE:
                    //CN_LTE_DBM
                    signalDbm = readCellField(SaveableField.CN_LTE_DBM);
                    break;
                default:
                    signalDbm = -1;
            }
        } else {
            //2 * CN_RSSI - 113
            signalDbm = 2 * readCellField(SaveableField.CN_RSSI) - 113;
        }

        return signalDbm;
    }

    @Expose
    public int getSignalStrengthPercent() {
        int signalDbm = getSignalDbm();
        // The sum is halved by integer division before the float conversion, so -73 dBm gives an
        // ASU of 20 and -100 dBm gives 6.
        float asu = (signalDbm + 113) / 2;
        // The -1 marker and an ASU below 1 both give 0, so the logarithm is taken only of 1 or
        // more.
        if (signalDbm == -1 || asu < 1) {
            return 0;
        }
        // The percent is log10(ASU) × 66.438561898 truncated toward zero. An ASU of 10 gives 66
        // and an ASU of 20 gives 86.
        double percent = Math.log10((double) asu) * 66.438561898;
        return (int) percent;

    }

    @Expose
    public int getStrengthBars() {
        int signalDbm = getSignalDbm();
        int signalBars = 0;
        float asu = (signalDbm + 113) / 2;
        // The thresholds match CellSignal's bars, but there is no service-state check, and the -1
        // marker gives 0 bars. -73 dBm gives an ASU of 20 and so 6 bars; -100 dBm gives an ASU of
        // 6 and so 3 bars.
        if (signalDbm == -1 || asu < 0) {
            signalBars = 0;
        } else if (asu > 90) {
            signalBars = 6;
        } else if (asu < 2) {
            signalBars = 0;
        } else if (asu < 3) {
            signalBars = 1;
        } else if (asu < 6) {
            signalBars = 2;
        } else if (asu < 8) {
            signalBars = 3;
        } else if (asu < 14) {
            signalBars = 4;
        } else if (asu < 18) {
            signalBars = 5;
        } else {
            signalBars = 6;
        }
        return signalBars;
    }

    @Expose
    public String getNetworkTypeDetailed() {
        if (cellScan == null) {
            return "";
        }
        // The result is the enum constant name of the stored cell type, such as "LTE".
        CellInfoType cellType = (CellInfoType) cellScan.getValue(SingleCellScanMeasurementResult.SaveableField.CN_TYPE);
        return cellType.name();
    }
}
