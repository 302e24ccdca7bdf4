/*
 * Extends SQLiteOpenHelper, keeps the SQLiteDatabase it obtained, and exposes thin wrappers for
 * queries, inserts, updates, deletes, transactions and raw SQL. openDatabase stores the writable
 * database. The onCreate, onUpgrade and onDowngrade callbacks store the database they receive and
 * forward to the registered SQLiteDatabaseListener, passing this wrapper so the listener can run
 * SQL before getWritableDatabase returns. Methods that check for a stored database return null or
 * -1, or do nothing, without one; getDatabaseSize and queryNumEntries need openDatabase to have
 * run.
 */
package com.nornera.android.core.data.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class SQLiteDatabaseWrapper extends SQLiteOpenHelper{
    private SQLiteDatabaseListener listener;
    private SQLiteDatabase database;
    /**
     * The version given at construction, returned by getDatabaseVersion for operation reports.
     */
    private final int version;


    SQLiteDatabaseWrapper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.version = version;
    }

    public int getDatabaseVersion(){
        return this.version;
    }

    @Override
    public String getDatabaseName(){
        return super.getDatabaseName();
    }

    public long getDatabaseSize(){
        // Measures the main database file on disk in bytes; a database must already be stored,
        // because getPath is called on it.
        File databaseFile = new File(database.getPath());
        return databaseFile.length();
    }

    void setDatabaseListener(SQLiteDatabaseListener listener){
        this.listener = listener;
    }

    public SQLiteDatabaseWrapper openDatabase(){
        // getWritableDatabase may first trigger onCreate, onUpgrade or onDowngrade, which set this
        // field before this assignment.
        database = this.getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase(){
        return database;
    }

    public Cursor rawQuery(String completeQuery){
        return rawQueryWithArgs(completeQuery, null);
    }

    Cursor rawQueryWithArgs(String query, String[] selectionArgs){
        Cursor result = null;
        if(database != null){
            result = database.rawQuery(query, selectionArgs);
        }
        return result;
    }

    public Cursor queryAll(String tableName)
    {
        // Null columns, selection and ordering return every column of every row, in whatever order
        // the database yields.
        return query(tableName, null, null, null, null, null, null, null);
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit)
    {
        Cursor c = null;
        if(database != null){
            c = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        return c;
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy)
    {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public int delete(String table, String whereClause, String[] whereArgs){
        int result = -1;
        if(database != null){
            result = database.delete(table, whereClause, whereArgs);
        }
        return  result;
    }

    public int deleteAll(String tableName){
        return delete(tableName, null, null);
    }

    public void beginTransaction()
    {
        if (database != null)
        {
            database.beginTransaction();
        }
    }

    public void setTransactionSuccessful()
    {
        if (database != null)
        {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction()
    {
        if (database != null)
        {
            database.endTransaction();
        }
    }

    public long insert(String table, ContentValues cv){
        long result = -1;
        if(database != null){
            result = database.insert(table, null, cv);
        }
        return result;
    }

    public void execSQL(String sql){
        if(database != null)
        {
            database.execSQL(sql);
        }
    }

    public boolean isOpen(){
        // Also false before the first openDatabase.
        return database != null && database.isOpen();
    }

    public void closeDatabase(){
        if(database != null){
            database.close();
        }
    }

    public long queryNumEntries(String table){
        // Counts rows with DatabaseUtils on the stored database, which has no null check here.
        return DatabaseUtils.queryNumEntries(this.database, table);
    }

    public int update(String table, ContentValues cv, String whereClause, String[] whereArgs)
    {
        int result = -1;
        if (database != null)
        {
            result = database.update(table, cv, whereClause, whereArgs);
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored before notifying, because the listener runs SQL through this wrapper while
        // getWritableDatabase is still in progress and openDatabase has not yet set the field.
        this.database = db;
        if(listener != null){
            listener.onCreate(this);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.database = db;
        if(listener != null){
            listener.onUpgrade(this, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.database = db;
        if(listener != null){
            listener.onDowngrade(this, oldVersion, newVersion);
        }
    }
}
