/*
 * Turns a SignalStrength snapshot into integer columns for CDMA, EVDO, GSM and LTE. update stores
 * the snapshot and the manager's network type, and getValue reads one column from them. Both save
 * methods walk every SaveableField constant through getValue, and the static getColumnNames
 * overloads hand the same constants to DbUtils. LTE columns are filled only when the stored
 * network type is LTE and are read by reflection, trying several method names. Without a snapshot
 * every column is null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionSaveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Result for {@link com.raltatia.datacollection.measurements.base.SignalStrengthMeasurement}
 */
public class SignalStrengthMeasurementResult implements Saveable, SessionSaveable {
    private static final String logTag = SignalStrengthMeasurementResult.class.getSimpleName();
    /**
     * Null until update runs; until then getValue returns null for every field.
     */
    private SignalStrength signalStrength;
    private int networkType;

    public SignalStrengthMeasurementResult() {
    }

    public final void update(SignalStrength signalStrength, TelephonyManager telephonyManager) {
        this.signalStrength = signalStrength;
        // Falls back to NETWORK_TYPE_UNKNOWN when getNetworkType throws SecurityException, which
        // leaves all LTE columns null.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (SecurityException ignored) {
        }
        this.networkType = networkType;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (DbField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName(), getValue(field));
        }

        return values;
    }

    @Override
    public final ContentValues putSessionValues(ContentValues values,
                                                MeasurementManager.SessionPoint sessionPoint) {
        for (DbField field : SaveableField.values()) {
            // Session keys are the column name plus the session point's abbrev, so each session
            // point gets its own set of columns.
            DbUtils.putValue(values, field.getColumnName() + sessionPoint.abbrev, getValue(field));
        }

        return values;
    }

    /**
     * Each constant's name is its column name, and the order here is the column order in both save
     * methods.
     */
    public enum SaveableField implements DbField {
        CDMA_DBM(3000000, Integer.class),
        CDMA_ECIO(3000000, Integer.class),
        EVDO_DBM(3000000, Integer.class),
        EVDO_ECIO(3000000, Integer.class),
        EVDO_SNR(3000000, Integer.class),
        GSM_BIT_ERROR_RATE(3000000, Integer.class),
        GSM_SIGNAL_STRENGTH(3000000, Integer.class),
        LTE_RSRP(3000000, Integer.class),
        LTE_RSRQ(3000000, Integer.class),
        LTE_RSSNR(3000000, Integer.class),
        /**
         * LTE_CQI carries a different version value from the other columns.
         */
        LTE_CQI(3012000, Integer.class);

        int version;
        Class valueType;

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return version;
        }

        SaveableField(int v, Class type) {
            valueType = type;
            version = v;
        }


    }

    @Override
    public final ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }

    public static List<String> getColumnNames(int majorVersion,
                                              int minorVersion, String rowSeparator,
                                              DbUtils.AddSuffixes suffixes) {
        return DbUtils.getColumnNames(majorVersion, minorVersion, rowSeparator, SaveableField.values(), suffixes);
    }


    public static String getColumnNames(DbUtils.AddSuffixes suffixes) {
        return DbUtils.getColumnNames(SaveableField.values(), suffixes);
    }


    /**
     * dbField must be one of this class's SaveableField constants, otherwise the cast throws
     * ClassCastException. Non-LTE fields come straight from the SignalStrength getters; LTE fields
     * are null unless the network type is LTE.
     */
    public final Object getValue(DbField dbField) {
        Integer obj = null;
        if (signalStrength != null) {
            switch ((SaveableField) dbField) {
                case CDMA_DBM:
                    obj = signalStrength.getCdmaDbm();
                    break;
                case CDMA_ECIO:
                    obj = signalStrength.getCdmaEcio();
                    break;
                case EVDO_DBM:
                    obj = signalStrength.getEvdoDbm();
                    break;
                case EVDO_ECIO:
                    obj = signalStrength.getEvdoEcio();
                    break;
                case EVDO_SNR:
                    obj = signalStrength.getEvdoSnr();
                    break;
                case GSM_BIT_ERROR_RATE:
                    obj = signalStrength.getGsmBitErrorRate();
                    break;
                case GSM_SIGNAL_STRENGTH:
                    obj = signalStrength.getGsmSignalStrength();
                    break;
                case LTE_RSRP:
                    // On a non-LTE network, e.g. NETWORK_TYPE_UMTS, the column stays null even if
                    // the snapshot holds LTE values.
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        // Depending on the device/build, these are reachable using either getLteRsrp, getHtcLteRsrp, or getLteRSRP, so we use reflection to call the first one that works
                        String[] candidates = new String[]{"getLteRsrp", "getHtcLteRsrp", "getLteRSRP"};
                        obj = invokeFirstSupported(candidates, signalStrength);
                    }
                    break;
                case LTE_RSRQ:
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        // Depending on the device/build, these are reachable using either getLteRsrq, getHtcLteRsrq, or getLteRSRQ, so we use reflection to call the first one that works
                        String[] candidates = new String[]{"getLteRsrq", "getHtcLteRsrq", "getLteRSRQ"};
                        obj = invokeFirstSupported(candidates, signalStrength);
                    }
                    break;
                case LTE_RSSNR:
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        // Depending on the device/build, these are reachable using either getLteRssnr, getLteSnr, or getLteRSSNR, so we use reflection to call the first one that works
                        String[] candidates = new String[]{"getLteRssnr", "getLteSnr", "getLteRSSNR"};
                        obj = invokeFirstSupported(candidates, signalStrength);
                    }
                    break;
                case LTE_CQI:
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        // Depending on the device/build, these are reachable using either getLteCqi, or getltecqi
                        String[] candidates = new String[]{"getLteCqi", "getltecqi"};
                        obj = invokeFirstSupported(candidates, signalStrength);
                    }
                    break;
            }
        }

        return obj;
    }

    /**
     * Tries each name in order on SignalStrength and returns the first successful call's value, or
     * null when every name fails. Example: on a build with only getLteRSRP, the first two lookups
     * throw NoSuchMethodException and are skipped, then the third is invoked and its value
     * returned. A method that exists but throws during the call also moves on to the next name.
     * The getter must return an int boxed to Integer.
     */
    private static Integer invokeFirstSupported(String[] methodNames, Object result) {
        Integer success = null;

        for (String m : methodNames) {
            try {
                Method signalMethod = Class.forName("android.telephony.SignalStrength").getMethod(m);
                success = (Integer) signalMethod.invoke(result);
                // Stops at the first name that both resolves and runs, so later candidates are
                // never called.
                break;
            } catch (NoSuchMethodException e) {
                // try the next name
            } catch (IllegalAccessException e) {
                // try the next name
            } catch (InvocationTargetException e) {
                // try the next name
            } catch (ClassNotFoundException e) {
                // try the next name
            }
        }

        return success;
    }
}
