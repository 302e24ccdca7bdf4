/*
 * Keeps a SQLite table "alarms" that records, for each routine name, the last time an alarm was
 * created, and exposes static lookups over it. getInstance lazily builds the singleton. Its
 * constructor creates the helper, and getInstance then opens and caches the writable database in a
 * static field. The static query methods read that field directly, so getInstance must have run
 * before any of them is called. The helper creates the table from the Field enum's columns. On any
 * version change it runs upgrade statements derived from the same enum, and if any statement fails
 * it drops and recreates the table.
 */
package com.raltatia.datacollection.schedules.periodic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmDatabase implements Database {
    private static AlarmDatabase instance;
    private static final String TAG = AlarmDatabase.class.getSimpleName();

    private static DatabaseHelper helper;
    /**
     * Stays null until getInstance opens it; the static queries below all go through this shared
     * handle.
     */
    public static SQLiteDatabase database;

    public static AlarmDatabase getInstance() {
        // Checking database as well as instance means a cleared database field is reopened on the
        // next call while the existing instance is kept.
        if (instance == null || database == null) {
            synchronized (AlarmDatabase.class) {
                // Lazy initialization
                if (instance == null) {
                    instance = new AlarmDatabase();
                }
                // Create and cache the database object
                if (database == null) {
                    // Relies on the constructor above having set helper; opening the database is
                    // also what triggers onCreate or onUpgrade.
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    private AlarmDatabase() {
        // The SDK's application context must already be set, since the helper is built from it.
        helper = new DatabaseHelper(RaltaTiaNdcSdk.applicationContext);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Opens a database named "alarms" at version 6020; changing this number makes the next
            // open run onUpgrade or onDowngrade.
            super(context, "alarms", null, 6020);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // The table has an autoincrement _id plus one column per Field constant, in enum
            // order, without session suffixes.
            DbUtils.execSql(database,
                    "create table " + "alarms" +
                            " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + DbUtils.getColumnNames(Field.values(),
                            DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades take the same path as upgrades, so the column diff, or the
            // drop-and-recreate fallback, handles both directions.
            this.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // The new version is passed first and the old one second, matching the parameter order
            // of Field.getUpgradeSql.
            List<String> upgradeSqlList = Field.getUpgradeSql(newVersion, oldVersion, "alarms");

            try {
                for (String upgradeSql : upgradeSqlList) {
                    database.execSQL(upgradeSql);
                }
            } catch (Exception e) {
                // Dropping the table discards every stored create time, so getLastCreateTime
                // returns 0 for every routine afterwards.
                DbUtils.execSql(database, "DROP TABLE " + "alarms");
                this.onCreate(database);
            }
        }

    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Returns the stored create time for the routine, or 0 when no row matches, because
     * simpleQueryForLong throws SQLiteDoneException on an empty result. A null name is bound as
     * the text "null".
     */
    public static long getLastCreateTime(String routineName) {
        long time = 0;
        try {
            SQLiteStatement statement = database.compileStatement(
                    "select " + Field.LAST_CREATE_TIME + " from " + "alarms" +
                            " where " + Field.NAME + "=?");
            statement.bindString(1, String.valueOf(routineName));
            time = statement.simpleQueryForLong();
        } catch (SQLiteDoneException ignored) {
        }
        return time;
    }

    @NonNull
    public static Map<String, Long> getCreateTimes() {
        // Builds a map from name to create time over all rows; an empty table gives an empty map,
        // and a duplicated name keeps the value of the last row read.
        Cursor cursor = database.rawQuery("select " + Field.NAME.name() + ","
                + Field.LAST_CREATE_TIME.name() + " from " + "alarms", null);
        Map<String, Long> out = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                out.put(cursor.getString(0), cursor.getLong(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return out;
    }

    public static boolean hasAlarm(String name) {
        SQLiteStatement statement = database.compileStatement("select count(*) from " + "alarms"
                + " where " + Field.NAME.name() + " = ?");
        statement.bindString(1, String.valueOf(name));
        return statement.simpleQueryForLong() > 0;
    }

    /**
     * Column definitions for the alarms table; getVersion returns the size field, which the
     * constructor sets to 4000 for each constant.
     */
    public enum Field implements DbField {
        NAME(String.class),
        LAST_CREATE_TIME(Long.class);

        final Class type;
        final int size;

        Field(final Class type) {
            this.type = type;
            this.size = 4000;
        }

        @Override
        public final String getColumnName() {
            return this.name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final int getVersion() {
            return size;
        }

        public static List<String> getUpgradeSql(final int currentVersion, final int oldVersion, final String tableName) {
            return DbUtils.getColumnNames(currentVersion, oldVersion, tableName, values(),
                    DbUtils.AddSuffixes.NO_SESSION_SUFFIXES);
        }
    }
}
