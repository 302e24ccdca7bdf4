/*
 * Persists geofences in one SQLite table, tagging each row with the name of the listener that owns
 * it, and reads them back as Geofence objects. Each operation opens the database through
 * getDatabase and does its work, with writes inside a transaction. Any Throwable is handed to
 * helper.onUnexpectedError and not rethrown here, and closeDatabase runs in finally. Reads
 * therefore return an empty collection or null instead of throwing. Lookups build SQL IN lists
 * from values passed through escapeValues, readGeofences turns rows into Geofence objects, and
 * toContentValues does the reverse for inserts.
 */
package com.nornera.android.location.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.local.database.SQLiteDatabaseListener;
import com.nornera.android.core.data.local.database.SQLiteDatabaseWrapper;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implement a SQLite database to store configuration data about the related Geofences. All methods in this
 * class are blocking and shouldn't be executed from the main thread.
 *
 */
public class GeofenceDatabase implements SQLiteDatabaseListener
{
    public static final String DATABASE_NAME = "nornera_byyuif";

    /**
     * Any change to this number makes onUpgrade or onDowngrade drop and recreate the table,
     * discarding every stored geofence.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_GEOFENCE = "inloco_geofences";

    /**
     * _id is only a row key. geofence_id has no uniqueness constraint, so saving the same geofence
     * twice stores two rows.
     */
    public static final String KEY_ID          = "_id";
    public static final String KEY_GEOFENCE_ID      = "geofence_id";
    public static final String KEY_LATITUDE        = "latitude";
    public static final String KEY_LONGITUDE       = "longitude";
    public static final String KEY_RADIUS    = "radius";
    public static final String KEY_EXPIRATION_DATE  = "expiration_date";
    public static final String KEY_TRANSITION_TYPES   = "transition_types";
    public static final String KEY_MONITORED_TRANSITION       = "monitored_transition";
    public static final String KEY_INITIAL_TRIGGER    = "initial_trigger";
    public static final String KEY_LOITERING_DELAY     = "loitering_delay";
    public static final String KEY_RESP_DELAY = "resp_delay";
    /**
     * This column is not part of Geofence. saveGeofences is the only method that writes it, and
     * getListenerName and getGeofencesByListener are the only ones that read it.
     */
    public static final String KEY_LISTENER_NAME       = "listener_name";

    /**
     * Registered with this object as its listener in the constructor, so the schema callbacks
     * onCreate, onUpgrade and onDowngrade reach this class.
     */
    @VisibleForTesting LazyCloseSQLiteOpenHelper helper;

    /**
     * Instantiates a new GeofenceDatabase.
     */

    @VisibleForTesting
    GeofenceDatabase(Context context,
                       Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        // Uses the fixed name and version. The four-argument form lets tests open a different file
        // or version.
        this(context, DATABASE_NAME, DATABASE_VERSION, uncaughtExceptionHandler);
    }

    @VisibleForTesting
    GeofenceDatabase(Context context, String dbName, int version,
                       Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        helper =
                new LazyCloseSQLiteOpenHelper(context, dbName, null, version,
                        uncaughtExceptionHandler);
        helper.setDatabaseListener(this);
    }

    @Override
    public void onCreate(SQLiteDatabaseWrapper db)
    {
        try
        {
            /*@formatter:off*/
            String CREATE_TABLE = "CREATE TABLE " + TABLE_GEOFENCE +
                    "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_GEOFENCE_ID + " TEXT, "
                    + KEY_LATITUDE + " REAL, "
                    + KEY_LONGITUDE + " REAL, "
                    + KEY_RADIUS + " REAL, "
                    + KEY_EXPIRATION_DATE + " INTEGER, "
                    + KEY_TRANSITION_TYPES + " INTEGER, "
                    + KEY_INITIAL_TRIGGER + " INTEGER, "
                    + KEY_MONITORED_TRANSITION + " INTEGER, "
                    + KEY_LOITERING_DELAY + " INTEGER, "
                    + KEY_RESP_DELAY + " INTEGER,"
                    + KEY_LISTENER_NAME + " TEXT);";
            /*@formatter:on*/

            db.execSQL(CREATE_TABLE);
        }
        catch (Throwable e)
        {
            // A failed create is reported and not rethrown, so the caller that triggered the open
            // continues without the table.
            helper.onUnexpectedError(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion)
    {
        try
        {
            // The table is dropped before it is recreated, so no rows are migrated and all stored
            // geofences are lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCE);
            // Create tables again
            onCreate(db);
        }
        catch (Throwable e)
        {
            helper.onUnexpectedError(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion)
    {
        try
        {
            // Same drop-and-recreate as onUpgrade, so downgrading also empties the table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCE);
            // Create tables again
            onCreate(db);
        }
        catch (Throwable e)
        {
            helper.onUnexpectedError(e);
        }
    }

    /**
     * Saves the geofences in db under the given listener name.
     *
     * @param geofences the geofences
     * @param listenerName the name of the listener that owns the geofences
     */
    public void saveGeofences(Collection<Geofence> geofences, String listenerName)
    {
        try
        {
            SQLiteDatabaseWrapper db = getDatabase();

            db.beginTransaction();

            try
            {
                // Every geofence in the batch is tagged with the same listenerName. An empty
                // collection commits an empty transaction.
                for (Geofence geofence : geofences)
                {
                    ContentValues values = toContentValues(geofence);
                    values.put(KEY_LISTENER_NAME, listenerName);
                    db.insert(TABLE_GEOFENCE, values);
                }

                // Any throw before this line skips setTransactionSuccessful, so the transaction is
                // rolled back, and the error goes to the helper instead of the caller.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {

            helper.onUnexpectedError(e);

        }
        finally
        {
            // Runs even after a failure, balancing the open done in getDatabase.
            helper.closeDatabase();
        }

    }

    /**
     * Removes the geofences from db.
     *
     * @param geofences the geofences
     */
    protected void deleteGeofences(Collection<Geofence> geofences)
    {
        try
        {
            SQLiteDatabaseWrapper db = getDatabase();

            db.beginTransaction();

            try
            {
                // Deletes by geofence id in one statement, so every row with a matching id is
                // removed, whichever listener saved it. For ids a and b the statement is DELETE
                // FROM inloco_geofences WHERE geofence_id IN ('a', 'b');
                String removeStatement =
                        String.format("DELETE FROM %s WHERE %s IN ('%s');", TABLE_GEOFENCE, KEY_GEOFENCE_ID,
                                TextUtils.join("', '", escapeValues(GeofenceUtils.getGeofenceIds(geofences))));
                db.execSQL(removeStatement);

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Throwable e)
        {
            helper.onUnexpectedError(e);
        }
        finally
        {
            helper.closeDatabase();
        }
    }

    /**
     * Returns all geofences stored in the local database.
     *
     * @return the stored geofences, never null.
     */
    @NonNull
    Collection<Geofence> getAllGeofences()
    {
        Cursor cursor = null;
        Collection<Geofence> result = null;
        try
        {
            SQLiteDatabaseWrapper db = getDatabase();
            cursor = db.queryAll(TABLE_GEOFENCE);
            // readGeofences positions the cursor itself, so an empty table gives an empty list. An
            // error leaves result null, which the return turns into an empty list.
            result = readGeofences(cursor);
        }
        catch (Throwable e)
        {

            helper.onUnexpectedError(e);
        }
        finally
        {
            // The cursor is closed before the database is released.
            if (cursor != null)
                cursor.close();

            helper.closeDatabase();
        }

        return result == null ? new ArrayList<Geofence>() : result;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected Map<String, Collection<String>> groupByListener(Collection<String> geofencesId)
    {
        // Each id costs a separate getListenerName query, which opens and closes the database
        // once. Ids with no stored row are dropped. For example, ids [a, b, c], where a and c
        // belong to L and b is unknown, give {L: [a, c]}. A repeated input id appears twice in its
        // group.
        Map<String, Collection<String>> groupedMap = new HashMap<>();
        for (String geofenceId : geofencesId)
        {
            String listenerName = getListenerName(geofenceId);
            if (listenerName != null)
            {
                if (!groupedMap.containsKey(listenerName))
                    groupedMap.put(listenerName, new ArrayList<String>());
                groupedMap.get(listenerName).add(geofenceId);
            }
        }
        return groupedMap;
    }

    public String getListenerName(String geofenceId)
    {

        Cursor cursor = null;
        String fileString = null;

        try
        {
            SQLiteDatabaseWrapper db = getDatabase();

            String query =
                    String.format("SELECT * FROM %s WHERE %s IN ('%s');", TABLE_GEOFENCE,
                            KEY_GEOFENCE_ID, TextUtils.join("', '", escapeValues(Collections.singletonList(geofenceId))));
            cursor = db.rawQuery(query);

            // Only the first matching row is read. If the same id was saved under two listeners,
            // the name from whichever row the cursor returns first wins. No matching row leaves
            // the result null.
            if (cursor.moveToFirst())
            {
                int listenerIndex = cursor.getColumnIndex(KEY_LISTENER_NAME);
                fileString = cursor.getString(listenerIndex);
            }
        }
        catch (Throwable e)
        {

            helper.onUnexpectedError(e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();

            helper.closeDatabase();

        }

        return fileString;
    }

    public Collection<Geofence> getGeofencesByListener(String listener)
    {
        // Wraps the single name in a one-element list so it can reuse the IN query. For example,
        // listener L gives WHERE listener_name IN ('L').
        return queryGeofences(KEY_LISTENER_NAME, Collections.singletonList(listener));
    }

    public Collection<Geofence> getGeofencesById(Collection<String> geofencesId)
    {
        return queryGeofences(KEY_GEOFENCE_ID, geofencesId);
    }

    /**
     * condition is placed into the SQL unquoted as a column name; the only values passed are the
     * KEY_GEOFENCE_ID and KEY_LISTENER_NAME constants. The params become quoted literals.
     */
    private Collection<Geofence> queryGeofences(String condition, Collection<?> params)
    {
        Cursor cursor = null;
        Collection<Geofence> result = null;
        try
        {
            SQLiteDatabaseWrapper db = getDatabase();

            String query =
                    String.format("SELECT * FROM %s WHERE %s IN ('%s');", TABLE_GEOFENCE, condition,
                            TextUtils.join("', '", escapeValues(params)));
            cursor = db.rawQuery(query);
            // This check only decides whether to read. No rows leaves result null, which becomes
            // an empty list.
            if (cursor.moveToFirst())
            {
                result = readGeofences(cursor);
            }
        }
        catch (Throwable e)
        {

            helper.onUnexpectedError(e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();

            helper.closeDatabase();
        }

        return result == null ? new ArrayList<Geofence>() : result;
    }

    /**
     * Escapes single quotes so the values can be placed inside a quoted SQL literal list.
     *
     * @param values the values
     * @return the escaped values
     */
    private static Collection<String> escapeValues(Iterable<?> values)
    {
        Collection<String> escaped = new ArrayList<String>();
        for (Object value : values)
        {
            // Doubling each quote keeps a value inside its literal, so a'b becomes a''b.
            // String.valueOf turns a null element into the text null.
            escaped.add(String.valueOf(value).replace("'", "''"));
        }
        return escaped;
    }

    /**
     * Gets the SQLite database. Call this method before any read/write access to the database you
     * must also call closeDatabase after the read/write operation is over.
     *
     * @return the database
     */
    @VisibleForTesting
    protected SQLiteDatabaseWrapper getDatabase()
    {
        // Must be paired with helper.closeDatabase. Every caller in this class does that in a
        // finally block.
        SQLiteDatabaseWrapper dbw = helper.openDatabase();

        // The assert is evaluated only when assertions are enabled at run time.
        assert dbw != null;

        Validator.notNull(dbw.getDatabase(), "InLocoGeofence Database");

        return dbw;
    }

    /**
     * Reads from the GeofenceDatabase a list of Geofence objects related to the database.
     *
     * @param cursor the cursor
     * @return the collection
     */
    private static Collection<Geofence> readGeofences(Cursor cursor)
    {
        Collection<Geofence> geofenceList = new ArrayList<Geofence>();
        // Column indexes are looked up once before the loop, and the listener name column is not
        // read at all.
        if (cursor.moveToFirst())
        {
            // Read table data
            int keyIndex = cursor.getColumnIndex(KEY_GEOFENCE_ID);
            int latitudeIndex = cursor.getColumnIndex(KEY_LATITUDE);
            int longitudeIndex = cursor.getColumnIndex(KEY_LONGITUDE);
            int radiusIndex = cursor.getColumnIndex(KEY_RADIUS);
            int expirationDateIndex = cursor.getColumnIndex(KEY_EXPIRATION_DATE);
            int transitionTypeIndex = cursor.getColumnIndex(KEY_TRANSITION_TYPES);
            int initialTriggerIndex = cursor.getColumnIndex(KEY_INITIAL_TRIGGER);
            int monitoredTransitionIndex = cursor.getColumnIndex(KEY_MONITORED_TRANSITION);
            int loiteringDelayIndex = cursor.getColumnIndex(KEY_LOITERING_DELAY);
            int respDelayIndex = cursor.getColumnIndex(KEY_RESP_DELAY);

            do
            {
                // Import database to data structure
                Geofence.Builder builder = Geofence.builder();
                // The setters take primitives, so every numeric field of a geofence read back here
                // is non-null, whatever was stored.
                builder.setGeofenceId(cursor.getString(keyIndex));
                builder.setLatitude(cursor.getDouble(latitudeIndex));
                builder.setLongitude(cursor.getDouble(longitudeIndex));
                builder.setRadius(cursor.getDouble(radiusIndex));
                builder.setExpirationDate(cursor.getLong(expirationDateIndex));
                builder.setTransitionTypes(cursor.getInt(transitionTypeIndex));
                builder.setInitialTrigger(cursor.getInt(initialTriggerIndex));
                builder.setMonitoredTransition(cursor.getInt(monitoredTransitionIndex));
                builder.setLoiteringDelay(cursor.getInt(loiteringDelayIndex));
                builder.setRespDelay(cursor.getInt(respDelayIndex));

                geofenceList.add(builder.build());
            }
            while (cursor.moveToNext());
        }
        return geofenceList;
    }

    @VisibleForTesting
    static ContentValues toContentValues(Geofence geofence)
    {
        // _id is left out so that SQLite assigns it. The listener name is left out too;
        // saveGeofences adds it before the insert.
        ContentValues values = new ContentValues();
        values.put(KEY_GEOFENCE_ID, geofence.getGeofenceId());
        values.put(KEY_LATITUDE, geofence.getLatitude());
        values.put(KEY_LONGITUDE, geofence.getLongitude());
        values.put(KEY_RADIUS, geofence.getRadius());
        values.put(KEY_EXPIRATION_DATE, geofence.getExpirationDate());
        values.put(KEY_TRANSITION_TYPES, geofence.getTransitionTypes());
        values.put(KEY_INITIAL_TRIGGER, geofence.getInitialTrigger());
        values.put(KEY_MONITORED_TRANSITION, geofence.getMonitoredTransition());
        values.put(KEY_LOITERING_DELAY, geofence.getLoiteringDelay());
        values.put(KEY_RESP_DELAY, geofence.getRespDelay());
        return values;
    }

    public static GeofenceDatabase create(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        // Lets a factory registered with FactoryManager supply the instance, and casts it to the
        // ContextAndHandlerConstructor type. With no factory registered, the package constructor
        // is used.
        Factories.ContextAndHandlerConstructor factory =
                (Factories.ContextAndHandlerConstructor) FactoryManager.getFactory(GeofenceDatabase.class);

        return factory == null ?
                new GeofenceDatabase(context, uncaughtExceptionHandler) :
                (GeofenceDatabase) factory.newInstance(context, uncaughtExceptionHandler);
    }
}
