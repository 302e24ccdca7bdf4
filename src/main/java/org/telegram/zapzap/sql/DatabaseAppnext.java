/*
 * Stores unit/count pairs in a local SQLite table through Android's SQLiteOpenHelper, converting
 * between table rows and Appnext objects. Callers insert rows with addAppnext and change counts
 * with updateAppnext keyed on the unit. They can pick a row by unit, by highest count or at
 * random. Every method opens the database itself through getReadableDatabase or
 * getWritableDatabase, so nothing needs to be opened first. The schema has no key, so nothing in
 * the table stops two rows from sharing a unit.
 */
package org.telegram.zapzap.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseAppnext extends SQLiteOpenHelper
{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * the table and loses every stored count.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "appnext";
    private static final String TABLE_APPNEXT = "appnext";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_QTD = "qtd";

    public DatabaseAppnext(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Columns are created in the order unit, qtd. The SELECT * readers below rely on that
        // order when they read column 0 as the unit and column 1 as the count.
        String CREATE_COMENT_TABLE = "CREATE TABLE " + TABLE_APPNEXT + "("
                + KEY_UNIT + " TEXT,"
                + KEY_QTD + " INTEGER"
                + ")";
        db.execSQL(CREATE_COMENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPNEXT);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    // Adding new unit
    public void addAppnext(Appnext appnext)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_UNIT, appnext.get_unitd());
        values.put(KEY_QTD, appnext.get_qtd());


        // Inserting Row
        db.insert(TABLE_APPNEXT, null, values);
    }

    // Deleting single unit
    public void deleteAppnext(Appnext appnext)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with a matching unit, not just one, since the table allows duplicates;
        // only the unit of the passed object is used.
        db.delete(TABLE_APPNEXT, KEY_UNIT + " = ?",
                new String[]{String.valueOf(appnext.get_unitd())});
    }

    public void deleteAll()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String DELETE_TABLE = "DELETE FROM "+TABLE_APPNEXT;
        db.execSQL(DELETE_TABLE);
    }






    // Getting units Count
    public int getAppnextCount() {
        String countQuery = "SELECT * FROM " + TABLE_APPNEXT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // The count is the number of rows the full-table cursor holds, so an empty table gives 0.
        return cursor.getCount();
    }

    // Getting Max Count
    public Appnext getAppnextMax() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorting by qtd descending puts the largest count first. Among equal counts SQLite
        // defines no order, so a tie may return any of the tied rows.
        String countQuery = "SELECT * FROM " + TABLE_APPNEXT+" ORDER BY "+ KEY_QTD +" DESC;";
        Cursor cursor = db.rawQuery(countQuery, null);

        // On an empty table moveToFirst is false, so the caller gets null instead of an object.
        if (cursor == null || !cursor.moveToFirst()) return null;
        return new Appnext(cursor.getString(0),cursor.getInt(1));
    }

    // Getting Rand Count
    public Appnext getAppnextRand() {
        SQLiteDatabase db = this.getReadableDatabase();
        // RANDOM() orders all rows arbitrarily and LIMIT 1 keeps one, so any stored row may come
        // back.
        String countQuery = "SELECT * FROM " + TABLE_APPNEXT+" ORDER BY RANDOM() LIMIT 1;";
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor == null || !cursor.moveToFirst()) return null;
        return new Appnext(cursor.getString(0),cursor.getInt(1));
    }



    // Getting single unit
    public Appnext getAppnext(String unitid) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_APPNEXT, new String[] { KEY_UNIT,
                        KEY_QTD }, KEY_UNIT + "=?",
                new String[] { String.valueOf(unitid) }, null, null, null, null);
        // An unknown unit returns null. With duplicate units, the first row the cursor yields is
        // used.
        if (cursor == null || !cursor.moveToFirst())
            return null;

        assert cursor != null;
        Appnext appnext = new Appnext(cursor.getString(0), cursor.getInt(1));
        return appnext;
    }

    // Updating single unit
    public int updateAppnext(Appnext appnext)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Only the count is written; the unit serves only as the WHERE key. The return value is
        // the number of rows changed: 0 when the unit is absent, more than 1 when it is
        // duplicated.
        values.put(KEY_QTD, appnext.get_qtd());


        // updating row
        return db.update(TABLE_APPNEXT, values, KEY_UNIT + " = ?",
                new String[] { String.valueOf(appnext.get_unitd())
                });
    }

}
