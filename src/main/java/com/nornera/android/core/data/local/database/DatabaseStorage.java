/*
 * Persists events in one SQLite table, events, with one row per insert holding the event code, a
 * wall-clock timestamp and the values map serialized to a blob. Operations open the database
 * through the shared LazyCloseSQLiteOpenHelper and hand it back with closeDatabase, which only
 * lowers an open count, so the real close waits for a timer. dump returns all rows grouped by
 * event code and sets lastDumpTime, and clean then deletes rows stamped before that time. trim
 * drops the oldest rows once a row or size limit is exceeded. Errors are passed to the helper's
 * onUnexpectedError.
 */
package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.communication.util.BinaryUtils;
import com.nornera.android.core.data.local.Storage;
import com.nornera.android.core.data.local.StorageEntry;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.time.TimeProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the helper's schema listener, so the same object both creates the events
 * table and reads and writes it.
 */
public class DatabaseStorage
        implements Storage, SQLiteDatabaseListener
{

    private static final String logTag = Logger.makeTag(DatabaseStorage.class);

    /**
     * Limits used by insert and trim: maxRows is a row count and maxSize is a byte count, compared
     * against the database file length.
     */
    private int maxRows;
    private long maxSize;
    private LazyCloseSQLiteOpenHelper dbHelper;
    private TimeProvider timeProvider;
    private DatabaseStorage.Listener listener;

    @VisibleForTesting
    long lastDumpTime;

    public DatabaseStorage(LazyCloseSQLiteOpenHelper dbHelper, int maxRows, long maxSize, TimeProvider timeProvider)
    {
        this(dbHelper, maxRows, maxSize, timeProvider, null);
    }

    public DatabaseStorage(LazyCloseSQLiteOpenHelper dbHelper, int maxRows, long maxSize, TimeProvider timeProvider, Listener listener)
    {
        this.dbHelper = dbHelper;
        // Must happen before the first openDatabase, because the wrapper calls onCreate, onUpgrade
        // or onDowngrade on this listener while the database is first opened; without it the table
        // would not be created.
        this.dbHelper.setDatabaseListener(this);
        this.maxRows = maxRows;
        this.maxSize = maxSize;
        this.listener = listener;
        // Long.MIN_VALUE stands for "no dump yet". A clean() before any dump therefore deletes
        // no rows.
        this.lastDumpTime = Long.MIN_VALUE;
        this.timeProvider = timeProvider;
    }

    /**
     * Insert the given values with the given eventCode.
     * @param eventCode The event code of the event we want to insert.
     * @param values The values of the event we want to insert.
     * @return 1 if inserted, 2 if inserted but the capacity is reached, 3 on insertion error.
     */
    @Override
    public synchronized int insert(int eventCode, Map<String, Serializable> values)
    {
        StorageEntry storageEntry = new StorageEntry();
        // Rows are stamped with the wall clock, and so is lastDumpTime, so clean() splits rows on
        // one time base.
        storageEntry.add(System.currentTimeMillis(), values);

        if (insertEntries(eventCode, storageEntry))
        {
            // Checked after the row is written, so 2 means the insert succeeded and the table is
            // now at or over a limit; with maxRows 1000, the insert that makes the 1000th row
            // returns 2. If countEntries or getStorageSize fail, they return -1, which is below
            // any non-negative limit.
            if (countEntries() >= maxRows || getStorageSize() >= maxSize)
            {
                return 2;
            }
            else
            {
                return 1;
            }
        }

        // Reached when insertValues reported failure: no database, a serialization or insert
        // exception, or a row id that is not positive.
        return 3;
    }

    /**
     * Safe deletion of older events in order to keep the database size still and make room for new events.
     * It will take account any underlying errors when deleting.
     */
    @Override
    public synchronized void trim()
    {
        StorageOperation.Builder builder = new StorageOperation.Builder()
                .setOperation(StorageOperation.TRIM);

        // Statistics are gathered only when a listener is set, which saves the extra queries
        // otherwise.
        if (listener != null)
        {
            captureBeforeState(builder);
        }

        try
        {
            SQLiteDatabaseWrapper db = dbHelper.openDatabase();
            if (db != null)
            {
                long nEntries = db.queryNumEntries("events");
                long dbSize = db.getDatabaseSize();
                // The test is strictly greater than, so a table holding exactly maxRows rows is
                // not trimmed.
                if (nEntries > maxRows || dbSize > maxSize)
                {
                    // Deletes enough rows to get down to half of maxRows, but never fewer than
                    // half of the rows present. For example, 1200 rows with maxRows 1000 gives
                    // max(700, 600) = 700, leaving 500, and 300 rows over only the size limit
                    // gives max(-200, 150) = 150.
                    long trimAmount = Math.max(nEntries - (maxRows / 2), nEntries / 2);
                    String trimSql = buildTrimQuery(trimAmount);
                    db.execSQL(trimSql);
                }
                dbHelper.closeDatabase();
            }
        }
        catch(Throwable t)
        {
            // The report is still built in the finally block, now marked TRIM_ERROR instead of
            // TRIM.
            if (listener != null)
                builder.setOperation(StorageOperation.TRIM_ERROR);
            dbHelper.onUnexpectedError(t);
        }
        finally
        {
            // Runs after success and failure alike, so each trim with a listener produces one
            // report.
            if (listener != null)
            {
                captureAfterState(builder);
                listener.onOperationPerformed(builder.build());
            }
        }
    }

    /**
     * Delete the entries that have been saved before the last dump.
     */
    @Override
    public synchronized void clean()
    {
        try{
            // Failures are reported but not thrown, so callers cannot tell whether rows were
            // deleted.
            deleteExpired();
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }
    }


    /**
     * Query all events.
     * @return All events stored.
     */
    @Override
    public synchronized SparseArray<StorageEntry> dump()
    {
        Cursor c = null;
        try{
            SparseArray<StorageEntry> result = new SparseArray<>();

            // queryAllEvents has already called closeDatabase, but that only lowers the open
            // count; the connection stays open until the delay timer fires, so the cursor is still
            // readable here.
            c = queryAllEvents();
            if (c != null)
            {
                int idIndex = c.getColumnIndex("event_id");
                int timestampIndex = c.getColumnIndex("timestamp");
                int valuesIndex = c.getColumnIndex("event_values");

                while (c.moveToNext())
                {
                    // Get column data from Cursor
                    int eventCode = c.getInt(idIndex);
                    long timestamp = c.getLong(timestampIndex);
                    byte[] binaryData = c.getBlob(valuesIndex);
                    // fromByteArray reverses the toByteArray call in buildContentValues; the cast
                    // assumes every blob was written by insert.
                    @SuppressWarnings("unchecked")
                    Map<String, Serializable> values = (Map<String, Serializable>) BinaryUtils.fromByteArray(binaryData);

                    // Add data to map
                    StorageEntry storageEntry = result.get(eventCode);
                    if (storageEntry == null)
                    {
                        storageEntry = new StorageEntry();
                        result.put(eventCode, storageEntry);
                    }
                    storageEntry.add(timestamp, values);
                }
            }

            // Set only when the read succeeds, so a failed dump leaves the previous value. The
            // next clean deletes rows stamped before this moment.
            lastDumpTime = System.currentTimeMillis();
            return result;
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }finally {
            if(c != null){
                c.close();
            }
        }
        // Null, not an empty array, signals a failed read; an empty table gives an empty
        // SparseArray.
        return null;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabaseWrapper database)
    {
        try{
            // _id is the autoincrement row key, timestamp holds wall-clock milliseconds, event_id
            // holds the event code and event_values holds the serialized map.
            String sql = "CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, event_id INTEGER NOT NULL, event_values BLOB); ";

            database.execSQL( sql );
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabaseWrapper database, int oldVersion, int newVersion)
    {
        // Any schema version change discards all stored events by dropping and recreating the
        // table.
        recreateTable(database);
    }

    @Override
    public synchronized void onDowngrade(SQLiteDatabaseWrapper database, int oldVersion, int newVersion)
    {
        recreateTable(database);
    }

    private void recreateTable(SQLiteDatabaseWrapper database){
        try{
            String dropTableSql = "DROP TABLE IF EXISTS events";
            database.execSQL( dropTableSql );
            // Rebuilds the table through the same wrapper by calling onCreate directly.
            onCreate(database);
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }
    }

    /**
     * Delete events (entries) that were saved before the last dump.
     */
    private void deleteExpired()
    {
        SQLiteDatabaseWrapper db = dbHelper.openDatabase();
        if (db != null)
        {
            // Exceptions here propagate to clean, which reports them.
            String query = buildDeleteBeforeQuery(lastDumpTime);
            db.execSQL(query);
        }
        dbHelper.closeDatabase();
    }

    private boolean insertEntries(int eventStoreCode, StorageEntry storageEntry)
    {
        // Starts true and is ANDed with each row's result, so one failed row makes the whole
        // result false while the remaining rows are still attempted.
        boolean result = true;

        List<Map<String, Serializable>> valuesList = storageEntry.getValuesList();
        for(Map<String, Serializable> values : valuesList)
        {
            long timestamp = storageEntry.getTimestampFromValues(values);
            result &= insertValues(eventStoreCode, values, timestamp);
        }

        return result;
    }

    private boolean insertValues(int eventStoreCode, Map<String, Serializable> values, long timestamp)
    {
        boolean result = false;
        try {
            SQLiteDatabaseWrapper db = dbHelper.openDatabase();

            if (db != null)
            {
                ContentValues cv = buildContentValues(eventStoreCode, values, timestamp);
                long eventID = db.insert("events", cv);
                dbHelper.closeDatabase();

                // If no error
                if (eventID > 0)
                {
                    result = true;
                }
            }
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }
        return result;
    }

    private long countEntries()
    {
        // -1 marks a failed count, and insert compares it against maxRows unchanged.
        long result = -1;
        try {

            SQLiteDatabaseWrapper db = dbHelper.openDatabase();
            if (db != null)
            {
                result = db.queryNumEntries("events");
                dbHelper.closeDatabase();
            }
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }
        return result;
    }


    long getStorageSize()
    {
        // -1 marks a failed measurement, and insert compares it against maxSize unchanged.
        long result = -1;
        try {
            SQLiteDatabaseWrapper db = dbHelper.openDatabase();
            if (db != null)
            {
                result = db.getDatabaseSize();
                dbHelper.closeDatabase();
            }
        }catch (Throwable t){
            dbHelper.onUnexpectedError(t);
        }
        return result;
    }

    /**
     * Serialization can throw IOException, which insertValues catches and turns into a failed
     * insert.
     */
    private ContentValues buildContentValues(int eventCode, Map<String, Serializable> values, long timestamp) throws IOException {
        ContentValues cv = new ContentValues();

        cv.put("event_id", eventCode);
        cv.put("timestamp", timestamp);
        cv.put("event_values", BinaryUtils.toByteArray(values));
        return cv;
    }

    /**
     * Get all values in the database.
     * @return The cursor with the values in the database.
     */
    private Cursor queryAllEvents()
    {
        Cursor c = null;
        SQLiteDatabaseWrapper db = dbHelper.openDatabase();
        if (db != null)
        {
            c = db.queryAll("events");
            dbHelper.closeDatabase();
        }
        return c;
    }

    /**
     * Fills in the name, version and before-counts of the report.
     */
    private void captureBeforeState(StorageOperation.Builder builder)
    {
        try
        {
            SQLiteDatabaseWrapper db = dbHelper.openDatabase();
            if (db != null)
            {
                builder.setStorageName(db.getDatabaseName())
                        .setStorageVersion(db.getDatabaseVersion())
                        .setEntriesBefore(db.queryNumEntries("events"))
                        .setSizeBefore(db.getDatabaseSize());
                dbHelper.closeDatabase();
            }
        }
        catch(Throwable t)
        {
            // Failures only leave the operation statistics unset
        }
    }

    private void captureAfterState(StorageOperation.Builder builder)
    {
        try
        {
            SQLiteDatabaseWrapper db = dbHelper.openDatabase();
            if (db != null)
            {
                builder.setEntriesAfter(db.queryNumEntries("events"))
                        .setSizeAfter(db.getDatabaseSize());
                dbHelper.closeDatabase();
            }
        }
        catch (Throwable t)
        {
            // Failures only leave the operation statistics unset
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String buildTrimQuery(long trimAmount)
    {
        // Selects the trimAmount rows with the oldest timestamps; in SQLite, ROWID is the same
        // value as _id because _id is an INTEGER PRIMARY KEY.
        String rowIdQuery = "SELECT ROWID"
                + " FROM events"
                + " ORDER BY timestamp ASC"
                + " LIMIT " + trimAmount;

        String query = "DELETE FROM %s WHERE ROWID IN (" + rowIdQuery + ");";

        return String.format(
                query,
                "events",
                "event_id");
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    String buildDeleteBeforeQuery(long timestamp){
        // The comparison is strict, so rows stamped in the very millisecond of the dump survive
        // the clean.
        return  "DELETE FROM events" +
                " WHERE timestamp < " + Long.toString(timestamp) + ";";
    }


    /**
     * Receives one StorageOperation per trim, built after the trim finishes.
     */
    public interface Listener
    {

        void onOperationPerformed(StorageOperation storageOperation);

    }

    /**
     * Replaces the listener given to the constructor; null turns reporting off.
     */
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

}
