/*
 * Treats SQLiteZZPlus's STUDENTS table as a one-value store. addStudent appends a row,
 * getAllStudents reads back the newest one, and deleteAllStudent empties the table. open must be
 * called before any of these, since the database field stays null until then, and close releases
 * the helper afterwards.
 */
package org.telegram.zapzap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the user's own settings row (the chosen country code) in the logs table of SQLiteZZPlus.
 */
public class EuOperations {
    private SQLiteZZPlus helper;
    private SQLiteDatabase database;

    public EuOperations(Context context) {
        helper = new SQLiteZZPlus(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void addStudent(String name) {
        ContentValues values = new ContentValues();
        values.put(SQLiteZZPlus.STUDENT_NAME, name);
        database.insert(SQLiteZZPlus.STUDENTS, null, values);
    }

    public void deleteAllStudent() {
        database.delete(SQLiteZZPlus.STUDENTS, null, null);
    }

    /** The last stored value, or "" when none is stored. */
    public String getAllStudents() {
        // Ordering by STUDENT_ID descending with a limit of 1 reads only the newest row; the
        // cursor is closed even if reading throws.
        Cursor cursor = database.query(SQLiteZZPlus.STUDENTS, new String[]{SQLiteZZPlus.STUDENT_NAME},
                null, null, null, null, SQLiteZZPlus.STUDENT_ID + " DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
