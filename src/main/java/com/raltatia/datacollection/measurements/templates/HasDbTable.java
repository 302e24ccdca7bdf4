/*
 * Contract for measurements that own a table of pending rows. It names the database and table,
 * gives the next rows to send and deletes an id range once it is sent.
 */
package com.raltatia.datacollection.measurements.templates;

import android.database.Cursor;

import com.raltatia.datacollection.utils.Database;

/**
 * A measurement whose rows are kept in a table until they are sent.
 */
public interface HasDbTable {
    Database getDb();

    String getTableName();

    /**
     * The next rows to send, newest first.
     */
    Cursor getCursor();

    /**
     * Deletes the rows with ids from min to max, both included.
     */
    void deleteRange(int min, int max);
}
