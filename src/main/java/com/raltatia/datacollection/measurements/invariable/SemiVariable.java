/*
 * Describes the app, SDK and Android version columns saved with each measurement row and fills
 * their values into ContentValues. The SaveableField enum gives DbUtils the column names, types
 * and versions it needs for column lists and upgrade queries, and getFieldValue() maps each field
 * to its value.
 */
package com.raltatia.datacollection.measurements.invariable;

import android.content.ContentValues;
import android.os.Build;

import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

public class SemiVariable {

    public static String getFieldNames(DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(SaveableField.values(), addSuffixes);
    }

    /**
     * Passes every SaveableField to DbUtils together with the version range and table name;
     * DbUtils builds the query list from these.
     */
    public static List<String> getUpgradeQueries(int startVersion, int endVersion, String tableName, DbUtils.AddSuffixes addSuffixes) {
        return DbUtils.getColumnNames(startVersion, endVersion, tableName, SaveableField.values(), addSuffixes);
    }

    public enum SaveableField implements DbField {


        APP_VRS_CODE(3000000, String.class),
        DC_VRS_CODE(3000000, String.class),
        DB_VRS_CODE(3003000, String.class),
        ANDROID_VRS(3000000, String.class),
        ANDROID_SDK(3000000, Integer.class); // Stored as an integer in the database



        int versionNumber;
        Class type;

         SaveableField(int versionNumber, Class<?> type) {
            this.type = type;
            this.versionNumber = versionNumber;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final int getVersion() {
            return versionNumber;
        }
    }

    /**
     * Adds one entry per field under its enum name and returns the same ContentValues instance
     * that was passed in, so calls can be chained.
     */
    public static ContentValues putFields(ContentValues values) {
        for (SaveableField field : SaveableField.values()) {
            DbUtils.putValue(values, field.getColumnName(), getFieldValue(field));
        }
        return values;
    }

    public static Object getFieldValue(DbField field) {
        // The cast throws ClassCastException for any DbField that is not a SaveableField.
        switch ((SaveableField) field) {
            case ANDROID_SDK:
                return Build.VERSION.SDK_INT;
            case ANDROID_VRS:
                return Build.VERSION.RELEASE;
            case DC_VRS_CODE:
                // Fixed version strings; APP_VRS_CODE matches Installation's TOS_APP_VERSION_CODE.
                return "60.2";
            case APP_VRS_CODE:
                return "60.20";
            case DB_VRS_CODE:
                // Returned as an Integer; DbUtils.putValue() receives every value as an Object.
                return 3025000;
        }
        // Reached only for a field with no case; every current constant has one.
        return null;
    }
}
