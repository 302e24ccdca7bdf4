/*
 * Stores one row per send attempt in a SQLite table named sending and answers the time queries
 * SendingConfig uses to pace uploads. getInstance creates the helper and opens the writable
 * database into static fields. The static query and update methods and RowInserter.save read those
 * fields directly, so getInstance must run before them. RowInserter collects the numbers of one
 * attempt, trims the table, and inserts a row whose partial-success flag comes from its response
 * codes. The Field enum defines the columns and a version for each, which the helper uses to
 * create or migrate the table.
 */
package com.raltatia.datacollection.sending;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.sending.SendSingleDb.SendSchedule;
import com.raltatia.datacollection.utils.Database;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SendingDatabase implements Database {
    final static String TAG;
    private static SendingDatabase instance;
    /**
     * These are static so the static query methods can reach them; they are set by the private
     * constructor and by getInstance.
     */
    private static DatabaseHelper dbHelper;
    private static SQLiteDatabase database;

    static {
        TAG = SendingDatabase.class.getSimpleName();
    }

    private SendingDatabase() {
        dbHelper = new DatabaseHelper(RaltaTiaNdcSdk.applicationContext);
    }

    public static SendingDatabase getInstance() {
        // The outer check also covers database being null after construction, so a later call
        // reopens it; both fields are checked again under the lock.
        if (instance == null || database == null) {
            synchronized (SendingDatabase.class) {
                if (instance == null) {
                    instance = new SendingDatabase();
                }
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Latest TIME among rows flagged as at least partly successful for the schedule. max over no
     * rows yields NULL, read as 0, which SendingConfig treats as none recorded.
     */
    public static long getLastSuccessTime(SendSchedule schedule) {
        return database.compileStatement("select max(" + Field.TIME + ") from " + "sending" + " where " + Field.PARTIAL_SUCCESS + "=1 and " + Field.SCHEDULE + "='" + schedule.name() + "'").simpleQueryForLong();
    }

    /**
     * Like getLastSuccessTime, but failed attempts count too.
     */
    public static long getLastSendTime(SendSchedule schedule) {
        return database.compileStatement("select max(" + Field.TIME + ") from " + "sending" + " where " + Field.SCHEDULE + "='" + schedule.name() + "'").simpleQueryForLong();
    }

    /**
     * Moves the latest successful row's TIME to now by matching on that old time and the schedule;
     * every row of the schedule sharing that time is updated.
     */
    public static void updateLastSendTime(SendSchedule schedule) {
        long lastSendTime = database.compileStatement("select max(" + Field.TIME + ") from " + "sending" + " where " + Field.PARTIAL_SUCCESS + "=1 and " + Field.SCHEDULE + "='" + schedule + "'").simpleQueryForLong();
        ContentValues values = new ContentValues();
        values.put(Field.TIME.name(), Long.valueOf(System.currentTimeMillis()));
        database.update("sending", values, Field.TIME + "=" + lastSendTime + " and " + Field.SCHEDULE + "='" + schedule + "'", null);
    }

    private enum Field implements DbField {
        /**
         * The second argument is the version tied to the column. It is read through getVersion and
         * passed with all fields to DbUtils when migration statements are built.
         */
        TABLE_NAME(String.class, 4000),
        TIME(Long.class, 4000),
        DURATION(Long.class, 4000),
        ROWS(Long.class, 4000),
        UNCOMPRESSED_BYTES(Long.class, 4000),
        BYTES(Long.class, 4000),
        MAX_ID(Long.class, 4000),
        MIN_ID(Long.class, 4000),
        MAX_TIME(Long.class, 4000),
        MIN_TIME(Long.class, 4000),
        ROWS_ARRAY(String.class, 4018),
        RESPONSE_CODES(String.class, 4017),
        PARTIAL_SUCCESS(Boolean.class, 4019),
        SCHEDULE(String.class, 4020);

        final int databaseVersion;
        final Class type;

        private Field(Class type, int databaseVersion) {
            this.type = type;
            this.databaseVersion = databaseVersion;
        }

        /**
         * Column names equal the constant names, which is why save and the queries use name() and
         * the constants directly.
         */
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
            return databaseVersion;
        }

        public static List<String> getMigrationStatements(int newVersion, int oldVersion, String tableName) {
            return DbUtils.getColumnNames(newVersion, oldVersion, tableName, Field.values(), DbUtils.AddSuffixes.NO_SESSION_SUFFIXES);
        }
    }

    /**
     * Callers set the package-private fields and add response codes, then call save once; schedule
     * must be set, because save calls schedule.name().
     */
    public static class RowInserter {
        String tableName;
        long time;
        long duration;
        long rows;
        long bytes;
        long maxId;
        long minId;
        long maxTime;
        long minTime;
        private long uncompressedBytes;
        SendSchedule schedule;
        private List<Integer> responseCodes = new ArrayList<>();
        List<Integer> rowsArray = new ArrayList<>();

        final RowInserter addResponseCode(int reponseCode) {
            responseCodes.add(reponseCode);
            return this;
        }

        /**
         * A 0 code never counts as a success in save.
         */
        final RowInserter addZeroResponseCode() {
            responseCodes.add(0);
            return this;
        }

        final void save() {
            // Trimming with a limit of 1000 rows comes first. Its getInstance call also makes sure
            // the static database handle used by the insert below is open.
            DbUtils.trimTable(SendingDatabase.getInstance(), "sending", 1000L);
            ContentValues values = new ContentValues();
            values.put(Field.TABLE_NAME.name(), tableName);
            values.put(Field.TIME.name(), Long.valueOf(time));
            values.put(Field.DURATION.name(), Long.valueOf(duration));
            values.put(Field.ROWS.name(), Long.valueOf(rows));
            values.put(Field.BYTES.name(), Long.valueOf(bytes));
            values.put(Field.UNCOMPRESSED_BYTES.name(), Long.valueOf(uncompressedBytes));
            values.put(Field.MAX_ID.name(), Long.valueOf(maxId));
            values.put(Field.MIN_ID.name(), Long.valueOf(minId));
            values.put(Field.MIN_TIME.name(), Long.valueOf(minTime));
            values.put(Field.MAX_TIME.name(), Long.valueOf(maxTime));
            // Lists are stored as JSON array text; for example, codes 500 and 204 become
            // [500,204].
            values.put(Field.ROWS_ARRAY.name(), new JSONArray(rowsArray).toString());
            values.put(Field.RESPONSE_CODES.name(), new JSONArray(responseCodes).toString());
            values.put(Field.SCHEDULE.name(), schedule.name());
            boolean partialSuccess = false;
            // Integer division by 100 selects the 2xx range: 204 gives 2 and counts, while 404
            // gives 4 and 0 gives 0. One 2xx code is enough to mark the row.
            for (Integer responseCode : responseCodes) {
                if ((responseCode / 100) == 2) {
                    partialSuccess = true;
                    break;
                }
            }
            // Stored as 1 or 0, which matches the =1 test in getLastSuccessTime.
            values.put(Field.PARTIAL_SUCCESS.name(), Boolean.valueOf(partialSuccess));
            database.insert("sending", null, values);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The database file is named sending, at schema version 6020; a different version on
            // disk triggers onUpgrade or onDowngrade.
            super(context, "sending", null, 6020);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // New installs get every Field column at once, after the autoincrement id.
            DbUtils.execSql(db, "create table sending (_id INTEGER PRIMARY KEY AUTOINCREMENT," + DbUtils.getColumnNames(Field.values(), DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades run the same migration statements, built from the old and new versions.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each statement from the Field migration list runs in order on the given database.
            for (String query : Field.getMigrationStatements(newVersion, oldVersion, "sending")) {
                String str = TAG;
                DbUtils.execSql(db, query);
            }
        }
    }
}
