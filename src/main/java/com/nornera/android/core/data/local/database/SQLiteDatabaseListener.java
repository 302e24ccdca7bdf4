package com.nornera.android.core.data.local.database;

/**
 * Callbacks that SQLiteDatabaseWrapper forwards from its open helper, each passed the wrapper so
 * schema changes can run SQL through it.
 */
public interface SQLiteDatabaseListener {
    void onCreate(SQLiteDatabaseWrapper db);
    void onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion);
    void onDowngrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion);

}
