/*
 * Takes a one-time snapshot of the phone's telephony state and serving-cell identity when
 * constructed, then hands each value out by field for database storage. The constructor reads the
 * network type, call and data states, operator codes and names, the preferred network mode and
 * mobile data settings, and, if location permission is held, the serving cell's CDMA or GSM
 * location. getValue maps each SaveableField constant to its stored value, and returns null when
 * the matching cell type or signal flag is not set. toContentValues and putSessionValues walk
 * every SaveableField in declaration order and write getValue's result under the field's name; the
 * session variant adds the session point's abbreviation to the name.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionSaveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.raltatia.datacollection.utils.PermissionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Most state is final and set once in the constructor. The package-private has*Signal flags and
 * the signal and LTE/WCDMA identity fields are left at their defaults here, so their columns read
 * as null unless they are set before getValue is called.
 */
public class CellInfoMeasurementResult implements Saveable, SessionSaveable {
    private static final String TAG = CellInfoMeasurementResult.class.getSimpleName();

    // Telephony framework handle.
    TelephonyManager telephonyManager;

    // Primary serving cell
    private CellLocation cellLocation = null;

    // Is there sufficient information to populate cell identification fields?
    boolean ciPopulated;

    // CDMA
    private boolean isCdmaCell;
    /**
     * Gates the eight CS_CDMA_* and CS_EVDO_* columns in getValue; while it is false, those
     * columns are null whatever the int fields hold.
     */
    boolean hasCdmaSignal;
    int cdmaBaseStationId;
    int cdmaBaseStationLat;
    int cdmaBaseStationLng;
    int cdmaNetworkId;
    int cdmaSystemId;
    int csCdmaDbm;
    int csCdmaAsu;
    int csCdmaLevel;
    int csCdmaEcio;
    int csEvdoDbm;
    int csEvdoEcio;
    int csEvdoSnr;
    int csEvdoLevel;

    // GSM
    private boolean isGsmCell;
    /**
     * Gates GSM_MCC, GSM_MNC and the three CS_GSM_* columns. GSM_CID and GSM_LAC are gated by
     * isGsmCell instead.
     */
    boolean hasGsmSignal;
    int gsmCid;
    int gsmLac;
    int gsmMcc;
    int gsmMnc;
    /**
     * Boxed so that null can mean no value; getValue returns it, like lteEarfcn and wcdmaUarfcn,
     * without checking any flag.
     */
    Integer gsmArfcn;
    Integer gsmBsic;
    int csGsmDbm;
    int csGsmAsu;
    int csGsmLevel;

    // LTE
    boolean hasLteSignal;
    /**
     * All LTE int fields below read as null in getValue unless hasLteSignal is true, so a default
     * 0 is never stored as a real value.
     */
    int lteCi;
    int lteMcc;
    int lteMnc;
    int ltePci;
    int lteTac;
    Integer lteEarfcn;
    int csLteDbm;
    int csLteAsu;
    int csLteLevel;
    int csLteTimingAdvance;

    // WCDMA
    boolean hasWcdmaSignal;
    /**
     * WCDMA fields follow the same rule as LTE, gated by hasWcdmaSignal, except wcdmaUarfcn, which
     * is returned as it stands.
     */
    int wcdmaCid;
    int wcdmaLac;
    int wcdmaMcc;
    int wcdmaMnc;
    int wcdmaPsc;
    Integer wcdmaUarfcn;
    int csWcdmaDbm;
    int csWcdmaAsu;
    int csWcdmaLevel;

    // States
    private final int networkTypeInt;
    /**
     * Has three outcomes: 0 when phone-state permission is missing, null when the reflective call
     * fails, otherwise the value the platform reports.
     */
    private final Integer voiceNetworkTypeInt;
    private final int callState;
    private final boolean isNetworkRoaming;
    private final int dataState;
    private final int dataActivity;

    // SIM card
    private final String networkId;
    private final String networkIdSim;
    private final String networkName;
    private final String networkNameSim;

    /**
     * Null when the setting exists in neither the Secure table nor, on API 17 and up, the Global
     * table.
     */
    private Integer preferredNetworkMode;
    /**
     * Stays null below Lollipop, because the settings lookup is skipped there.
     */
    private Boolean dataEnabled;

    // usage syntax: new CellInfoMeasurementResult(telephonyManager).getValue(field).
    public CellInfoMeasurementResult(TelephonyManager manager) {
        telephonyManager = manager;
        // Cell location is read only with location permission. A missing permission or a
        // SecurityException leaves cellLocation null, so neither the CDMA nor the GSM branch at
        // the end of the constructor runs.
        if (PermissionUtils.hasLocationPermission()) {
            try {
                cellLocation = telephonyManager.getCellLocation();
            } catch (SecurityException ignored) {
            }
        }

        // Falls back to NETWORK_TYPE_UNKNOWN if the platform refuses the call, so networkTypeInt
        // is always assigned exactly once.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException ignored) {
        }
        networkTypeInt = networkType;

        if (PermissionUtils.hasPhoneStatePermission()) {
            // Looked up by name at run time, so a missing method yields null instead of an error.
            voiceNetworkTypeInt = invokeTelephonyMethod(telephonyManager, "getVoiceNetworkType");
        } else {
            voiceNetworkTypeInt = 0;
        }

        // Defaults to idle when reading the call state throws a SecurityException.
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            state = telephonyManager.getCallState();
        } catch (SecurityException ignored) {
        }
        callState = state;
        isNetworkRoaming = telephonyManager.isNetworkRoaming();
        dataState = telephonyManager.getDataState();
        dataActivity = telephonyManager.getDataActivity();
        networkId = telephonyManager.getNetworkOperator();
        networkIdSim = telephonyManager.getSimOperator();
        networkName = telephonyManager.getNetworkOperatorName();
        networkNameSim = telephonyManager.getSimOperatorName();

        // The Secure table is tried first; a SettingNotFoundException there leaves the field null
        // for the Global lookup below.
        try {
            preferredNetworkMode = Settings.Secure.getInt(
                    RaltaTiaNdcSdk.applicationContext.getContentResolver(),
                    "preferred_network_mode");
        } catch (Settings.SettingNotFoundException snf) {
            preferredNetworkMode = null;
        }
        // The Global fallback runs only when the Secure lookup found nothing and the API level is
        // 17 or higher; otherwise the value stays as it is.
        if (preferredNetworkMode == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                preferredNetworkMode = Settings.Global.getInt(
                        RaltaTiaNdcSdk.applicationContext.getContentResolver(),
                        "preferred_network_mode");
            } catch (Settings.SettingNotFoundException snf) {
                preferredNetworkMode = null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A missing setting reads as the default 0, which gives false; only a stored 1 gives
            // true.
            dataEnabled = Settings.Global.getInt(RaltaTiaNdcSdk.applicationContext.getContentResolver(),
                    "mobile_data", 0) == 1;
        }

        // instanceof is false for null, so a null location leaves both isCdmaCell and isGsmCell
        // false and the CDMA and GSM location columns null.
        if (cellLocation instanceof CdmaCellLocation) {
            isCdmaCell = true;
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            cdmaBaseStationId = cdmaCellLocation.getBaseStationId();
            cdmaBaseStationLat = cdmaCellLocation.getBaseStationLatitude();
            cdmaBaseStationLng = cdmaCellLocation.getBaseStationLongitude();
            cdmaNetworkId = cdmaCellLocation.getNetworkId();
            cdmaSystemId = cdmaCellLocation.getSystemId();
        } else if (cellLocation instanceof GsmCellLocation) {
            isGsmCell = true;
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            gsmCid = gsmCellLocation.getCid();
            gsmLac = gsmCellLocation.getLac();
        }
    }

    /**
     * Example: (5, 7, 5, 9) gives true because the low value differs; (5, 7, 5, 7) gives false;
     * (-1, 7, 3, 9) gives false because the high value is unknown.
     */
    static boolean isOtherOperator(int highResolution, int lowResolution, int firstHighResolution, int firstLowResolution) {
        // Both current values must be known (-1 means unknown) and differ from the first pair.
        return highResolution != -1 && lowResolution != -1 && (
                highResolution != firstHighResolution || lowResolution != firstLowResolution);
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        // Writes one column per enum constant, named by the constant, so the columns follow
        // SaveableField's declaration order.
        for (SaveableField each : SaveableField.values()) {
            DbUtils.putValue(contentValues, each.getColumnName(), getValue(each));
        }
        return contentValues;
    }

    @Override
    public final ContentValues putSessionValues(ContentValues contentValues, MeasurementManager.SessionPoint point) {
        for (SaveableField each : SaveableField.values()) {
            // Same columns as toContentValues, but each name gets the session point's abbrev
            // appended, for example CI_POPULATED plus "A" gives CI_POPULATEDA.
            DbUtils.putValue(contentValues, each.getColumnName() + point.abbrev, getValue(each));
        }
        return contentValues;
    }

    @Override
    public final ScheduleManager.Event getEvent() {
        // This result has no schedule event of its own.
        return ScheduleManager.Event.EMPTY;
    }

    /**
     * @param startVersion  The starting version.
     * @param endVersion    The ending version.
     * @param prefix        A prefix to prepend.
     * @param addSuffixes Use SINGLE_MEASUREMENT or SESSION_MEASUREMENT.
     * @return A list of all fields in the given range of versions, using the given
     * prefix and suffixes.
     */
    public static List<String> getColumnNames(int startVersion, int endVersion,
                                              String prefix, DbUtils.AddSuffixes addSuffixes) {
        // Passes every SaveableField to DbUtils, which builds the names from the given version
        // range, prefix and suffix mode.
        return DbUtils.getColumnNames(startVersion, endVersion, prefix,
                SaveableField.values(), addSuffixes);
    }

    /**
     * Passes all fields to DbUtils with no version range, so every constant contributes a column.
     */
    public static String getColumnsString(DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    /**
     * Each constant names a column, the minimum database version it belongs to and the Java type
     * of its value. Adding a constant also needs a matching case in getValue, or its column is
     * always null.
     */
    public enum SaveableField implements DbField {

        CI_POPULATED(3000000, Boolean.class),

        // CDMA
        CDMA_LAT(3000000, Integer.class),
        CDMA_LNG(3000000, Integer.class),
        CDMA_NET_ID(3000000, Integer.class),
        CDMA_SYS_ID(3000000, Integer.class),
        CDMA_BSID(3000000, Integer.class),
        CS_CDMA_ASU(3000000, Integer.class),
        CS_CDMA_DBM(3000000, Integer.class),
        CS_CDMA_ECIO(3000000, Integer.class),
        CS_CDMA_LEVEL(3000000, Integer.class),
        CS_EVDO_DBM(3000000, Integer.class),
        CS_EVDO_ECIO(3000000, Integer.class),
        CS_EVDO_LEVEL(3000000, Integer.class),
        CS_EVDO_SNR(3000000, Integer.class),

        // GSM
        GSM_CID(3000000, Integer.class),
        GSM_LAC(3000000, Integer.class),
        GSM_MCC(3000000, Integer.class),
        GSM_MNC(3000000, Integer.class),
        GSM_ARFCN(3016000, Integer.class),
        GSM_BSIC(3016000, Integer.class),
        CS_GSM_ASU(3000000, Integer.class),
        CS_GSM_DBM(3000000, Integer.class),
        CS_GSM_LEVEL(3000000, Integer.class),

        // LTE
        LTE_CI(3000000, Integer.class),
        LTE_MCC(3000000, Integer.class),
        LTE_MNC(3000000, Integer.class),
        LTE_PCI(3000000, Integer.class),
        LTE_TAC(3000000, Integer.class),
        LTE_EARFCN(3016000, Integer.class),
        CS_LTE_ASU(3000000, Integer.class),
        CS_LTE_DBM(3000000, Integer.class),
        CS_LTE_LEVEL(3000000, Integer.class),
        CS_LTE_TIMING_ADVANCE(3000000, Integer.class),

        // WCDMA
        WCDMA_CID(3000000, Integer.class),
        WCDMA_LAC(3000000, Integer.class),
        WCDMA_MCC(3000000, Integer.class),
        WCDMA_MNC(3000000, Integer.class),
        WCDMA_PSC(3000000, Integer.class),
        WCDMA_UARFCN(3016000, Integer.class),
        CS_WCDMA_ASU(3000000, Integer.class),
        CS_WCDMA_DBM(3000000, Integer.class),
        CS_WCDMA_LEVEL(3000000, Integer.class),

        // Other states
        NETWORK_TYPE_INT(3000000, Integer.class),
        NETWORK_TYPE(3000000, String.class),
        CALL_STATE(3000000, Integer.class),
        DATA_ENABLED(4038, Boolean.class),
        DATA_STATE(3000000, Integer.class),
        DATA_ACTIVITY(3000000, Integer.class),
        IS_NETWORK_ROAMING(3000000, Integer.class),
        NETWORK_ID(3000000, String.class),
        NETWORK_ID_SIM(3000000, String.class),
        NETWORK_NAME(3000000, String.class),
        NETWORK_NAME_SIM(3000000, String.class),
        PREFERRED_NETWORK_MODE(3012000, Integer.class),
        VOICE_NETWORK_TYPE_INT(3014000, Integer.class);

        /**
         * Minimum database version for this column, read through getVersion by DbUtils.
         */
        final int version;
        final Class type;

        @Override
        public final String getColumnName() {
            // The column name is the constant's own name, so renaming a constant renames its
            // database column.
            return this.name();
        }

        @Override
        public final Class getType() {
            return this.type;
        }

        @Override
        public final int getVersion() {
            return this.version;
        }

        SaveableField(int minDatabaseVersion, Class type) {
            this.version = minDatabaseVersion;
            this.type = type;
        }
    }

    /**
     * Reads the snapshot taken by the constructor, so repeated calls return the same values.
     * Location and signal columns return null when their gating flag is false.
     */
    public final Object getValue(DbField fieldId) {
        Object value = null;
        // The cast throws ClassCastException for any DbField that is not a SaveableField, and
        // switching on a null field throws NullPointerException.
        switch ((SaveableField) fieldId) {
            case CI_POPULATED:
                value = ciPopulated;
                break;

            // CDMA
            case CDMA_BSID:
                // CDMA location columns exist only when the serving cell location was a
                // CdmaCellLocation.
                if (isCdmaCell) {
                    value = cdmaBaseStationId;
                }
                break;
            case CDMA_LAT:
                if (isCdmaCell) {
                    value = cdmaBaseStationLat;
                }
                break;
            case CDMA_LNG:
                if (isCdmaCell) {
                    value = cdmaBaseStationLng;
                }
                break;
            case CDMA_NET_ID:
                if (isCdmaCell) {
                    value = cdmaNetworkId;
                }
                break;
            case CDMA_SYS_ID:
                if (isCdmaCell) {
                    value = cdmaSystemId;
                }
                break;
            case CS_CDMA_ASU:
                if (hasCdmaSignal) {
                    value = csCdmaAsu;
                }
                break;
            case CS_CDMA_DBM:
                if (hasCdmaSignal) {
                    value = csCdmaDbm;
                }
                break;
            case CS_CDMA_ECIO:
                if (hasCdmaSignal) {
                    value = csCdmaEcio;
                }
                break;
            case CS_CDMA_LEVEL:
                if (hasCdmaSignal) {
                    value = csCdmaLevel;
                }
                break;
            case CS_EVDO_DBM:
                if (hasCdmaSignal) {
                    value = csEvdoDbm;
                }
                break;
            case CS_EVDO_ECIO:
                if (hasCdmaSignal) {
                    value = csEvdoEcio;
                }
                break;
            case CS_EVDO_LEVEL:
                if (hasCdmaSignal) {
                    value = csEvdoLevel;
                }
                break;
            case CS_EVDO_SNR:
                if (hasCdmaSignal) {
                    value = csEvdoSnr;
                }
                break;

            // GSM
            case GSM_CID:
                if (isGsmCell) {
                    value = gsmCid;
                }
                break;
            case GSM_LAC:
                if (isGsmCell) {
                    value = gsmLac;
                }
                break;
            case GSM_MCC:
                // MCC and MNC depend on hasGsmSignal, not isGsmCell, so a GSM cell location alone
                // gives a CID and LAC but a null MCC and MNC.
                if (hasGsmSignal) {
                    value = gsmMcc;
                }
                break;
            case GSM_MNC:
                if (hasGsmSignal) {
                    value = gsmMnc;
                }
                break;
            case GSM_ARFCN:
                // Returned as it stands, so the column is null whenever gsmArfcn was never set.
                value = gsmArfcn;
                break;
            case GSM_BSIC:
                value = gsmBsic;
                break;
            case CS_GSM_ASU:
                if (hasGsmSignal) {
                    value = csGsmAsu;
                }
                break;
            case CS_GSM_DBM:
                if (hasGsmSignal) {
                    value = csGsmDbm;
                }
                break;
            case CS_GSM_LEVEL:
                if (hasGsmSignal) {
                    value = csGsmLevel;
                }
                break;

            // LTE
            case LTE_CI:
                if (hasLteSignal) {
                    value = lteCi;
                }
                break;
            case LTE_PCI:
                if (hasLteSignal) {
                    value = ltePci;
                }
                break;
            case LTE_TAC:
                if (hasLteSignal) {
                    value = lteTac;
                }
                break;
            case LTE_MCC:
                if (hasLteSignal) {
                    value = lteMcc;
                }
                break;
            case LTE_MNC:
                if (hasLteSignal) {
                    value = lteMnc;
                }
                break;
            case LTE_EARFCN:
                value = lteEarfcn;
                break;
            case CS_LTE_ASU:
                if (hasLteSignal) {
                    value = csLteAsu;
                }
                break;
            case CS_LTE_DBM:
                if (hasLteSignal) {
                    value = csLteDbm;
                }
                break;
            case CS_LTE_LEVEL:
                if (hasLteSignal) {
                    value = csLteLevel;
                }
                break;
            case CS_LTE_TIMING_ADVANCE:
                if (hasLteSignal) {
                    value = csLteTimingAdvance;
                }
                break;

            // WCDMA
            case WCDMA_CID:
                if (hasWcdmaSignal) {
                    value = wcdmaCid;
                }
                break;
            case WCDMA_LAC:
                if (hasWcdmaSignal) {
                    value = wcdmaLac;
                }
                break;
            case WCDMA_MCC:
                if (hasWcdmaSignal) {
                    value = wcdmaMcc;
                }
                break;
            case WCDMA_MNC:
                if (hasWcdmaSignal) {
                    value = wcdmaMnc;
                }
                break;
            case WCDMA_PSC:
                if (hasWcdmaSignal) {
                    value = wcdmaPsc;
                }
                break;
            case WCDMA_UARFCN:
                value = wcdmaUarfcn;
                break;
            case CS_WCDMA_ASU:
                if (hasWcdmaSignal) {
                    value = csWcdmaAsu;
                }
                break;
            case CS_WCDMA_DBM:
                if (hasWcdmaSignal) {
                    value = csWcdmaDbm;
                }
                break;
            case CS_WCDMA_LEVEL:
                if (hasWcdmaSignal) {
                    value = csWcdmaLevel;
                }
                break;

            // Network information
            case NETWORK_TYPE_INT:
                value = networkTypeInt;
                break;
            case NETWORK_TYPE:
                // Derived from the stored integer each time it is read, so NETWORK_TYPE and
                // NETWORK_TYPE_INT always describe the same type.
                value = NetworkTypeUtils.getNetworkTypeName(networkTypeInt);
                break;
            case CALL_STATE:
                value = callState;
                break;
            case DATA_ENABLED:
                // May be null below Lollipop; see the constructor.
                value = dataEnabled;
                break;
            case DATA_STATE:
                value = dataState;
                break;
            case DATA_ACTIVITY:
                value = dataActivity;
                break;
            case IS_NETWORK_ROAMING:
                // Autoboxed to a Boolean.
                value = isNetworkRoaming;
                break;
            case NETWORK_ID:
                value = networkId;
                break;
            case NETWORK_ID_SIM:
                value = networkIdSim;
                break;
            case NETWORK_NAME:
                value = networkName;
                break;
            case NETWORK_NAME_SIM:
                value = networkNameSim;
                break;
            case PREFERRED_NETWORK_MODE:
                value = preferredNetworkMode;
                break;
            case VOICE_NETWORK_TYPE_INT:
                value = voiceNetworkTypeInt;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Any failure, including a result that is not an Integer, is caught and turns into null, so
     * callers only ever get a value or null.
     */
    private static Integer invokeTelephonyMethod(TelephonyManager telephonyManager, String methodName) {
        try {
            return (Integer) TelephonyManager.class.getMethod(methodName).invoke(telephonyManager);
        } catch (NoSuchMethodException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (Exception ignored) {
        }

        return null;
    }
}
