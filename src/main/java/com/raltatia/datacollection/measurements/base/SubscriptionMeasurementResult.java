/*
 * Records SIM subscription details: how many are active, a JSON list of their MCC+MNC codes and,
 * with the two-argument constructor, details of the one subscription tied to a given
 * TelephonyManager. Both constructors load the list-level data right away. Single-subscription
 * values are read later in getSubscriptionValue, partly from the stored SubscriptionInfo and
 * partly from SubscriptionManager's current defaults. Both save methods walk every SaveableField
 * constant through getSubscriptionValue, one with plain column names and one with the session
 * point's abbrev appended.
 */
package com.raltatia.datacollection.measurements.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionSaveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.MultiSimUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result object of Subscription Measurement.
 */
public class SubscriptionMeasurementResult implements Saveable, SessionSaveable {
    private static final String logTag = SubscriptionMeasurementResult.class.getSimpleName();
    private List<SubscriptionInfo> subscriptions;
    private String mccMncList;
    private int activeCount;
    /**
     * Boxed so null can mean no subscription was found; the default-SIM checks test it before
     * comparing.
     */
    private Integer subscriptionId;
    private SubscriptionInfo subscriptionInfo;

    /**
     * Fills only the list-level fields; subscriptionId and subscriptionInfo stay null, so every
     * per-subscription column saves as null.
     */
    public SubscriptionMeasurementResult(SubscriptionManager subscriptionManager) {
        loadSubscriptions(subscriptionManager);
    }

    public SubscriptionMeasurementResult(SubscriptionManager subscriptionManager, TelephonyManager telephonyManager) {
        loadSubscriptions(subscriptionManager);
        // Below API 22 the per-subscription fields stay null even though a TelephonyManager is
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionInfo = MultiSimUtils.getSubscriptionInfo(telephonyManager);
            if (subscriptionInfo != null) {
                subscriptionId = subscriptionInfo.getSubscriptionId();
            }
        }
    }

    /**
     * Loads the active subscriptions from subscriptionManager, if the READ_PHONE_STATE permission is granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void loadSubscriptions(SubscriptionManager subscriptionManager) {
        // Without a manager or without READ_PHONE_STATE, activeCount stays 0 and mccMncList stays
        // null, saved as 0 and an empty string.
        if (subscriptionManager != null && ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            activeCount = subscriptionManager.getActiveSubscriptionInfoCount();
            List<String> MccMncList = new ArrayList<>();
            subscriptions = subscriptionManager.getActiveSubscriptionInfoList();

            if (subscriptions != null) {
                for (SubscriptionInfo si : subscriptions) {
                    // MCC and MNC are joined as text, e.g. MCC 310 and MNC 260 give "310260".
                    MccMncList.add("" + si.getMcc() + si.getMnc());
                }

                if (MccMncList.size() > 0) {
                    // An empty list leaves mccMncList null rather than "[]"; two SIMs give e.g.
                    // ["310260","234150"].
                    mccMncList = new JSONArray(MccMncList).toString();
                }

                // Clears the list returned by the manager; only the count and the code list are
                // kept.
                subscriptions.clear();
            }
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        for (DbField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName(), getSubscriptionValue(field));
        }

        return values;
    }

    @Override
    public final ContentValues putSessionValues(ContentValues values, MeasurementManager.SessionPoint sessionPoint) {
        for (DbField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName() + sessionPoint.abbrev, getSubscriptionValue(field));
        }

        return values;
    }

    @Override
    public final ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }

    public static List<String> getColumnNames(int majorVersion, int minorVersion, String crlf, DbUtils.AddSuffixes addSuffixes){
        return DbUtils.getColumnNames(majorVersion, minorVersion, crlf, SaveableField.values(), addSuffixes);
    }

    public static String getColumnNames(DbUtils.AddSuffixes addSuffixes){
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    /**
     * Each constant's name is its column name; the first two constants carry a smaller version
     * value than the rest.
     */
    public enum SaveableField implements DbField {
        SB_ACTIVE_COUNT(3000000, Integer.class),
        SB_MCCMNC_LIST(3000000, JSONObject.class),
        SB_ID(3021000, Integer.class),
        SB_IS_DEFAULT_SIM(3021000, Boolean.class),
        SB_IS_VOICE_SIM(3021000, Boolean.class),
        SB_IS_DATA_SIM(3021000, Boolean.class),
        SB_IS_SMS_SIM(3021000, Boolean.class),
        SB_DATA_ROAMING(3021000, Integer.class),
        SB_CARRIER_NAME(3021000, String.class),
        SB_DISPLAY_NAME(3021000, String.class),
        SB_NETWORK_ID(3021000, String.class), //Mcc , Mnc string
        SB_SLOT_INDEX(3021000, Integer.class); //SIM Slot Index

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
            version = v;
            valueType = type;
        }
    }

    /**
     * dbField must be one of this class's SaveableField constants, otherwise the cast throws
     * ClassCastException.
     */
    private Object getSubscriptionValue(DbField dbField) {
        Object obj = null;
        switch ((SaveableField) dbField) {
            case SB_ACTIVE_COUNT:
                obj = activeCount;
                break;
            case SB_IS_DATA_SIM:
                // The default-SIM flags are read from SubscriptionManager at save time, not at
                // construction, and only on API 24 (N) or later; earlier they are null.
                if (isApi24OrLater()) {
                    // subscriptionId is unboxed only after the null check; e.g. a default data id
                    // of 2 and a subscriptionId of 2 give true.
                    obj = subscriptionId == null ? null : (SubscriptionManager.getDefaultDataSubscriptionId() == subscriptionId);
                }
                break;
            case SB_IS_DEFAULT_SIM:
                if (isApi24OrLater()) {
                    obj = subscriptionId == null ? null : (SubscriptionManager.getDefaultSubscriptionId() == subscriptionId);
                }
                break;
            case SB_IS_VOICE_SIM:
                if (isApi24OrLater()) {
                    obj = subscriptionId == null ? null : (SubscriptionManager.getDefaultVoiceSubscriptionId() == subscriptionId);
                }
                break;
            case SB_IS_SMS_SIM:
                if (isApi24OrLater()) {
                    obj = subscriptionId == null ? null : (SubscriptionManager.getDefaultSmsSubscriptionId() == subscriptionId);
                }
                break;
            case SB_MCCMNC_LIST:
                // Stored as an empty string instead of null when no codes were loaded.
                obj = mccMncList == null ? "" : mccMncList;
                break;
            case SB_ID:
                obj = subscriptionId;
                break;
            case SB_DATA_ROAMING:
                obj = subscriptionInfo == null ? null : subscriptionInfo.getDataRoaming();
                break;
            case SB_CARRIER_NAME:
                obj = subscriptionInfo == null ? null : subscriptionInfo.getCarrierName();
                break;
            case SB_DISPLAY_NAME:
                obj = subscriptionInfo == null ? null : subscriptionInfo.getDisplayName();
                break;
            case SB_NETWORK_ID:
                // Same text joining as the list, e.g. "310260" for this subscription alone.
                obj = subscriptionInfo == null ? null : "" + subscriptionInfo.getMcc() + subscriptionInfo.getMnc();
                break;
            case SB_SLOT_INDEX:
                obj = subscriptionInfo == null ? null : subscriptionInfo.getSimSlotIndex();
                break;
            default:
                break;
        }

        return obj;
    }

    private static boolean isApi24OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
