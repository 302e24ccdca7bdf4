/*
 * Saves whether the app holds three runtime permissions, coarse location, fine location and phone
 * state, as integer columns. The result object holds no state. Each save walks the SaveableField
 * constants and asks ContextCompat.checkSelfPermission at that moment, so values reflect the
 * permission state at save time, not when the measurement ran. toContentValues uses the constant
 * names as keys, putSessionValues appends the session point's abbrev to each name, and the static
 * getColumnNames helpers pass the same constants to DbUtils.
 */
package com.raltatia.datacollection.measurements.base;

import android.Manifest;
import android.content.ContentValues;
import android.support.v4.content.ContextCompat;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionSaveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * Result for Permission Measurement.
 */
public class PermissionMeasurementResult implements Saveable, SessionSaveable {
    private static final String logTag = PermissionMeasurementResult.class.getSimpleName();

    public PermissionMeasurementResult() {

    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // Column key is the enum name, e.g. PM_READ_PHONE_STATE.
        for (DbField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName(), getPermissionValue(field));
        }

        return values;
    }

    @Override
    public final ContentValues putSessionValues(ContentValues values, MeasurementManager.SessionPoint sessionPoint) {
        for (DbField field : SaveableField.values()) {
            // Example: for a session point whose abbrev is "_S" the key becomes
            // PM_ACCESS_FINE_LOCATION_S, so each session point gets its own columns.
            DbUtils.putValue(values, field.getColumnName() + sessionPoint.abbrev, getPermissionValue(field));
        }

        return values;
    }

    /**
     * Column definitions; the constant order sets the column order in both save methods, and each
     * constant's value type is reported through getType.
     */
    public enum SaveableField implements DbField {
        PM_ACCESS_COARSE_LOCATION(Integer.class),
        PM_ACCESS_FINE_LOCATION(Integer.class),
        PM_READ_PHONE_STATE(Integer.class);

        /**
         * All three constants share the same version value, which getVersion reports.
         */
        int version = 3015000;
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

        SaveableField(Class type) {
            valueType = type;
        }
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
     * dbField must be one of this class's SaveableField constants; any other DbField type makes
     * the cast throw ClassCastException. Each case stores the int from checkSelfPermission,
     * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), boxed as Integer.
     */
    private static Object getPermissionValue(DbField dbField) {
        Object obj = null;

        switch ((SaveableField) dbField) {
            case PM_ACCESS_COARSE_LOCATION:
                // Reads RaltaTiaNdcSdk.applicationContext at call time, so it must be set before
                // any save.
                obj = ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case PM_ACCESS_FINE_LOCATION:
                obj = ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case PM_READ_PHONE_STATE:
                obj = ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext, Manifest.permission.READ_PHONE_STATE);
                break;
            default:
                break;
        }

        return obj;
    }
}
