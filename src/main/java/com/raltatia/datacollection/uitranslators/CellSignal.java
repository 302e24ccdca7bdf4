/*
 * Turns stored measurement results for time, cell info, signal strength, Wi-Fi connection, current
 * Wi-Fi and service state into display values read through @Expose getters. Every getter reads one
 * or more of the package-private measurement fields and falls back to "", -1, 0, false or UNKNOWN
 * when a field or stored value is missing; no field is assigned within the class. Cell identifiers
 * and signal dBm are chosen by the strength type that NetworkTypeUtils derives from the stored
 * network type. They come from per-technology cell-info fields when the SDK is above 16 and cell
 * info is marked populated, and from legacy fields otherwise. getSignalDbm and getSignalBase
 * together feed the percent and bar getters.
 */
package com.raltatia.datacollection.uitranslators;

import android.os.Build;
import android.telephony.ServiceState;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.base.CellInfoMeasurementResult;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;
import com.raltatia.datacollection.measurements.base.TimeMeasurementResult;
import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurementResult;
import com.raltatia.datacollection.utils.NetworkTypeUtils;

public class CellSignal {

    private static final String logTag = CellSignal.class.getSimpleName();

    /**
     * Measurement results read by the getters. Any of them may be null, and the public getters
     * check the ones they read before reading values from them.
     */
    TimeMeasurementResult time;
    CellInfoMeasurementResult cellInfo;
    SignalStrengthMeasurementResult signalStrength;
    WifiConnectedMeasurementResult wifiConnection;
    CurrentWifiMeasurementResult currentWifi;
    ServiceStateMeasurementResult serviceState;

    //Wifi
    @Expose
    public String getWifiSsid() {
        // A missing currentWifi and a missing stored SSID both give "", so callers never see null.
        // The BSSID, MAC and capabilities getters below follow the same pattern.
        String wifiSsid = currentWifi == null ?  "":
                (String)currentWifi.getValue(CurrentWifiMeasurementResult.SaveableField.WF_SSID);
        if (wifiSsid == null) {
            wifiSsid = "";
        }
        return wifiSsid;

    }

    @Expose
    public String getWifiBssid() {
        String wifiBssid = currentWifi == null ?  "":
                (String)currentWifi.getValue(CurrentWifiMeasurementResult.SaveableField.WF_BSSID);
        if (wifiBssid == null) {
            wifiBssid = "";
        }
        return wifiBssid;
    }

    @Expose
    public Integer getWifiIp() {
        // The IP is returned as the stored Integer, with -1 standing for no current Wi-Fi or no
        // stored value.
        Integer wifiIp = currentWifi == null ? -1 :
                (Integer) currentWifi.getValue(CurrentWifiMeasurementResult.SaveableField.WF_IP);
        if (wifiIp == null) {
            wifiIp = -1;
        }
        return wifiIp;
    }

    @Expose
    public String getWifiMac() {
        String wifiMac = currentWifi == null ?  "":
                (String)currentWifi.getValue(CurrentWifiMeasurementResult.SaveableField.WF_MAC_ADDRESS);
        if (wifiMac == null) {
            wifiMac = "";
        }
        return wifiMac;
    }

    @Expose
    public String getWifiCapabilities() {
        String wifiCapabilities = currentWifi == null ?  "":
                (String)currentWifi.getValue(CurrentWifiMeasurementResult.SaveableField.WF_CAPABILITIES);
        if (wifiCapabilities == null) {
            wifiCapabilities = "";
        }
        return wifiCapabilities;
    }

    /**
     * getOldCid itself returns -1 for an unknown cell. So a present cellInfo with no usable
     * identifier gives the text "-1", while a missing cellInfo gives "".
     */
    @Expose
    public String getCid() {
        // The cell identifier of getOldCid, as text.
        String cid = cellInfo == null ?  "":
                String.valueOf(getOldCid());
        if (cid == null) {
            cid = "";
        }
        return cid;
    }
    //old
    @Expose
    public int getOldLac() { // LAC

        // -1 stands for an unknown area code here and in the other old-style identifier getters.
        // readCellInfoInt also gives -1 when the chosen field holds no value.
        if (cellInfo == null) {
            return -1;
        }
        int networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
        int lac = -1;
        // Per-technology fields are used only on SDK above 16 with cell info marked populated. The
        // populated flag is not read at all on older SDKs, because && short-circuits. On this path
        // LTE reads the tracking area code and WCDMA reads its own LAC field.
        if (Build.VERSION.SDK_INT > 16 &&
                (boolean) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.CI_POPULATED) == true) {
            switch (NetworkTypeUtils.getStrengthType(networkType)) {
                case CDMA:
                    // NID
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_NET_ID);
                    break;
                case EVDO:
                    // NID
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_NET_ID);
                    break;
                case GSM:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
                case LTE:
                    // TAC (LAC)
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.LTE_TAC);
                    break;
                case WCDMA:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.WCDMA_LAC);
                    break;
                default:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
            }
        } else {
            // Without populated cell info, every type except CDMA and EVDO falls back to the GSM
            // LAC field, LTE and WCDMA included.
            switch (NetworkTypeUtils.getStrengthType(networkType)) {
                case CDMA:
                    // NID
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_NET_ID);
                    break;
                case EVDO:
                    // NID
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_NET_ID);
                    break;
                case GSM:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
                case LTE:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
                case WCDMA:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
                default:
                    // LAC
                    lac = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_LAC);
                    break;
            }
        }
        return lac;
    }

    @Expose
    public int getOldPsc() {

        if (cellInfo == null) {
            return -1;
        }
        int networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
        int psc = -1;
        // Only CDMA, EVDO and LTE set a value here; GSM, WCDMA and any other type leave psc at -1.
        // Neither the SDK level nor the populated flag is consulted.
        switch (NetworkTypeUtils.getStrengthType(networkType)) {
            case CDMA:
                // SID
                psc = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_SYS_ID);
                break;
            case EVDO:
                // SID
                psc = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_SYS_ID);
                break;
            case LTE:
                //PCI
                psc = readCellInfoInt(CellInfoMeasurementResult.SaveableField.LTE_PCI);
                break;
        }

        return psc;
    }

    @Expose
    public int getOldCid() {

        if (cellInfo == null) {
            return -1;
        }
        int networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
        int cid = -1;
        // Unlike getOldLac, the identifier field is picked without an SDK check. WCDMA has no case
        // of its own, so it reaches default.
        switch (NetworkTypeUtils.getStrengthType(networkType)) {
            case CDMA:
                //BSID
                cid = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_BSID);
                break;
            case EVDO:
                //BSID
                cid = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CDMA_BSID);
                break;
            case GSM:
                //CID
                cid = readCellInfoInt(CellInfoMeasurementResult.SaveableField.GSM_CID);
                break;
            case LTE:
                //LTE_CI
                cid = readCellInfoInt(CellInfoMeasurementResult.SaveableField.LTE_CI);
                break;
            default:
                // In default, WCDMA gives its cell id only when cell info is marked populated.
                // Every other type, UNKNOWN included, gives -1.
                cid = NetworkTypeUtils.getStrengthType(networkType) == NetworkTypeUtils.StrengthType.WCDMA &&
                        (boolean) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.CI_POPULATED) == true ?
                        readCellInfoInt(CellInfoMeasurementResult.SaveableField.WCDMA_CID) : -1;
                break;
        }

        return cid;
    }

    @Expose
    public int getMcc() {
        // The network id from cell info is preferred, and the SIM network id is used only when the
        // former is null. When cellInfo is null, neither read finds an id and the result is 0.
        String networkId = readCellInfoField(CellInfoMeasurementResult.SaveableField.NETWORK_ID) != null ?
                readCellInfoField(CellInfoMeasurementResult.SaveableField.NETWORK_ID) : readCellInfoField(CellInfoMeasurementResult.SaveableField.NETWORK_ID_SIM);

        int mcc = 0;
        // The MCC is the first three characters of the id, so an id of "12345" gives 123. Ids
        // shorter than three characters give 0.
        if (networkId == null || networkId.length() < 3) {
            return mcc;
        }
        // A non-numeric prefix makes parseInt throw. The exception is swallowed, so mcc stays 0.
        try {
            mcc = Integer.parseInt(networkId.substring(0, 3));
        } catch (Exception e) {
        }

        return mcc;
    }

    private int readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField field) {
        // -1 marks both a missing signalStrength and a missing field. The ASU formula in
        // getSignalDbm turns that -1 into -115 dBm.
        Integer value = signalStrength == null ? null : (Integer) signalStrength.getValue(field);
        return value != null ? value : -1;
    }

    private String readCellInfoField(CellInfoMeasurementResult.SaveableField field) {
        // Unlike readCellInfoInt, this guards against a null cellInfo. It can still return null
        // when the field has no stored value, which is why callers test for null and then re-read
        // or fall back.
        return cellInfo == null ? "" : (String) cellInfo.getValue(field);
    }

    private Integer readCellInfoInt(CellInfoMeasurementResult.SaveableField field) {
        // Precondition: cellInfo must be non-null, because there is no guard here. Every caller
        // checks it first.
        Integer value = (Integer) cellInfo.getValue(field);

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
     * Returns 0 when cellInfo or its network type is missing.
     */
    private int getSignalDbm() {
        if (cellInfo == null || cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT) == null) {
            return 0;
        }
        int networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
        int cs_signal_dbm = 0;
        // As in getOldLac, cell-info dBm fields are used only on SDK above 16 with populated cell
        // info. On this path a type with no case of its own leaves the result at 0.
        if (Build.VERSION.SDK_INT > 16 &&
                (boolean) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.CI_POPULATED) == true) {
            switch (NetworkTypeUtils.getStrengthType(networkType)) {
                case CDMA:
                    cs_signal_dbm = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_CDMA_DBM);
                    break;
                case EVDO:
                    cs_signal_dbm = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_EVDO_DBM);
                    break;
                case GSM:
                    // The cell-info GSM dBm is used only when it is below -1, since -1 is the
                    // missing marker. Otherwise dBm is derived from the ASU as 2 × ASU − 113, so
                    // an ASU of 20 gives −73 dBm.
                    if (readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_GSM_DBM) < -1) {
                        cs_signal_dbm = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_GSM_DBM);
                    } else {
                        cs_signal_dbm = 2 * readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH) - 113;
                    }
                    break;
                case LTE:
                    // LTE prefers RSRP from the signal-strength result. It reads the cell-info dBm
                    // only when RSRP is missing and so reads as -1.
                    cs_signal_dbm = readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.LTE_RSRP);
                    if (cs_signal_dbm == -1) {
                        cs_signal_dbm = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_LTE_DBM);
                    }
                    break;
                // An UNKNOWN type reads the EVDO dBm field.
                case UNKNOWN:
                    cs_signal_dbm = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_EVDO_DBM);
                    break;
                case WCDMA:
                    //18 = API 18 = JellyBean 4.3
                    if (Build.VERSION.SDK_INT > 18) {
                        // On SDK above 18, the cell-info WCDMA dBm is used only when it lies
                        // between -112 and -2 inclusive. Values outside that range, including the
                        // missing marker -1, fall back to the ASU formula, as does every WCDMA
                        // reading on SDK 17 and 18.
                        if (readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_WCDMA_DBM) > -2 ||
                                readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_WCDMA_DBM) < -112) {
                            cs_signal_dbm = 2 * readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH) - 113;
                        } else {
                            cs_signal_dbm = readCellInfoInt(CellInfoMeasurementResult.SaveableField.CS_WCDMA_DBM);
                        }
                    } else {
                        cs_signal_dbm = 2 * readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH) - 113;
                    }

                    break;
            }
        } else {
            // Without populated cell info, all values come from the signal-strength result. GSM,
            // WCDMA and any unlisted type use the ASU formula.
            switch (NetworkTypeUtils.getStrengthType(networkType)) {
                case CDMA:
                    cs_signal_dbm = readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.CDMA_DBM);
                    break;
                case EVDO:
                    cs_signal_dbm = readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.EVDO_DBM);
                    break;
                case GSM:
                    cs_signal_dbm = 2 * readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH) - 113;
                    break;
                case LTE:
                    cs_signal_dbm = readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.LTE_RSRP);
                    break;
                case UNKNOWN:
                    cs_signal_dbm = readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.EVDO_DBM);
                    break;
                case WCDMA:
                    cs_signal_dbm = 2 * readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH) - 113;
                    break;
                default:
                    //Default to GSM
                    cs_signal_dbm = 2 * readSignalStrengthInt(SignalStrengthMeasurementResult.SaveableField.GSM_SIGNAL_STRENGTH) - 113;
                    break;
            }
        }
        return cs_signal_dbm;
    }

    @Expose
    public int getNetworkConnectionType() {
       // Like isWifiConnected, this guards against a null wifiConnection.
       return wifiConnection == null ? -1 : wifiConnection.connectionType;

    }

    @Expose
    public boolean isWifiConnected() {
        // Both a missing wifiConnection and a null connected flag read as not connected.
        return wifiConnection == null || wifiConnection.connected == null ? false :wifiConnection.connected;
    }


    @Expose
    public String getNetworkTypeDetailed() {
        String detailedNetworkType = "";
        if (serviceState == null) {
            detailedNetworkType = "";
        } else {
            Integer serviceStateInt = (Integer) serviceState.getValue(ServiceStateMeasurementResult.SaveableField.SS_STATE);
            // A type name is given only while the service state is in service and cell info
            // exists; otherwise the result stays "".
            if (serviceStateInt != null && serviceStateInt == ServiceState.STATE_IN_SERVICE && cellInfo != null) {
                // Both serviceState and cellInfo are null-checked before this point.
                Integer networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
                detailedNetworkType = NetworkTypeUtils.getNetworkTypeName(networkType);
            }
        }
        return detailedNetworkType;
    }

    /**
     * Base offset that the percent and bar getters add to the dBm reading: 140 for CDMA, EVDO and
     * LTE, and 113 for every other type or when cell info or its network type is missing.
     */
    private int getSignalBase() {
        if (cellInfo == null) {
            return 113;
        }

        Integer networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
        if (networkType == null) {
            return 113;
        }

        int base = 113;
        switch (NetworkTypeUtils.getStrengthType(networkType)) {
            case CDMA:
                base = 140;
                break;
            case EVDO:
                base = 140;
                break;
            case GSM:
                base = 113;
                break;
            case LTE:
                base = 140;
                break;
            case WCDMA:
                base = 113;
                break;
            case UNKNOWN:
                base = 113;
                break;
            default:
                base = 113;
                break;
        }

        return base;
    }

    @Expose
    public int getSignalStrengthPercent() {

        int signalBase = getSignalBase();
        // The fraction is (dBm + base) / base. A GSM reading of -73 dBm gives 40/113 ≈ 0.354. A
        // reading of 0 dBm, which getSignalDbm returns when cell info is missing, gives exactly 1.
        double signalStrengthFraction = (double) (getSignalDbm() + signalBase) / signalBase;
        // The curve maps a fraction of 1 to log10(32) × 66.438561898 ≈ 100. For 0.354 it gives
        // log10(11.97) × 66.44 ≈ 71.6.
        double adjustment = Math.log10((signalStrengthFraction * 31.0) + 1.0)
                * 66.438561898;

        // Clamping to 0..100 and then rounding gives 72 in that example. A dBm at or below -base
        // makes the log argument 1 or less, or negative. Both cases end as 0: a non-positive log
        // is clamped, and a negative argument gives NaN, which Math.round turns into 0.
        return (int) Math.round(Math.max(0, Math.min(adjustment, 100)));
    }

    @Expose
    public String getNetworkName() {

        // The network name from cell info is preferred, and the SIM network name is used when it
        // is null. The result can still be null when cell info exists but holds neither name.
        String networkName = readCellInfoField(CellInfoMeasurementResult.SaveableField.NETWORK_NAME) != null ?
                readCellInfoField(CellInfoMeasurementResult.SaveableField.NETWORK_NAME) :
                readCellInfoField(CellInfoMeasurementResult.SaveableField.NETWORK_NAME_SIM);

        return networkName;
    }

    @Expose
    public NetworkTypeUtils.Generation getNetworkGeneration() {
        // A missing result object and a missing stored value both give UNKNOWN before the
        // generation lookup.
        if (cellInfo == null || serviceState == null) {
            return NetworkTypeUtils.Generation.UNKNOWN;
        }
        Integer networkType = (Integer) cellInfo.getValue(CellInfoMeasurementResult.SaveableField.NETWORK_TYPE_INT);
        Integer serviceStateInt = (Integer) serviceState.getValue(ServiceStateMeasurementResult.SaveableField.SS_STATE);

        if (networkType == null || serviceStateInt == null) {
            return NetworkTypeUtils.Generation.UNKNOWN;
        }

        return NetworkTypeUtils.getGeneration(networkType, serviceStateInt);
    }

    @Expose
    public int getStrengthBars() {
        // integer division before the conversion to float
        float signalDbm = (getSignalDbm() + getSignalBase()) / 2;
        // A null serviceState gives a null state and so 0 bars, as in getNetworkGeneration.
        Integer serviceStateInt = serviceState == null ? null : (Integer) serviceState.getValue(ServiceStateMeasurementResult.SaveableField.SS_STATE);
        // Bars are given only while in service. The value tested is half of dBm + base: -73 dBm on
        // GSM gives 20 and so 6 bars, and -100 dBm gives 13 / 2 = 6 and so 3 bars.
        if (serviceStateInt != null && serviceStateInt ==
                ServiceState.STATE_IN_SERVICE) {
            // The thresholds are upper bounds tested in order: below 2 gives 0, below 3 gives 1,
            // below 6 gives 2, below 8 gives 3, below 14 gives 4 and below 18 gives 5. Values of
            // 18 and over give 6, the same result as the check for over 90.
            if (signalDbm < 0) {
                return 0;
            } else if (signalDbm > 90) {
                return 6;
            } else if (signalDbm < 2) {
                return 0;
            } else if (signalDbm < 3) {
                return 1;
            } else if (signalDbm < 6) {
                return 2;
            } else if (signalDbm < 8) {
                return 3;
            } else if (signalDbm < 14) {
                return 4;
            } else if (signalDbm < 18) {
                return 5;
            }

            return 6;
        }
        return 0;
    }
}
