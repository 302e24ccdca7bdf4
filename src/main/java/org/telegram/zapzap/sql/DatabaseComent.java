/*
 * Keeps a local SQLite table of per-message counts, mapping rows to and from Comentarios objects
 * through Android's SQLiteOpenHelper. addComent adds rows and deleteComent removes them by message
 * id. getComent looks a row up by message id and returns null when none exists. Each method opens
 * the database itself, so calls need no set-up order.
 */
package org.telegram.zapzap.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseComent extends SQLiteOpenHelper
{
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade, which drops the table and every
     * stored count.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "comentarios";
    private static final String TABLE_COMENTARIOS = "comentarios";
    private static final String KEY_MSGID = "msgid";
    private static final String KEY_QTD = "qtd";

    public DatabaseComent(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Both columns are TEXT, so counts are stored and returned as strings. There is no key, so
        // the same message id can appear on several rows.
        String CREATE_COMENT_TABLE = "CREATE TABLE " + TABLE_COMENTARIOS + "("
                + KEY_MSGID + " TEXT,"
                + KEY_QTD + " TEXT"
                + ")";
        db.execSQL(CREATE_COMENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMENTARIOS);

        // Create tables again
        onCreate(db);
    }

    // Adding new comment count
    public void addComent(Comentarios comentarios)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MSGID, comentarios.get_msgid());
        values.put(KEY_QTD, comentarios.get_qtd());
        // Inserting Row
        db.insert(TABLE_COMENTARIOS, null, values);
    }

    // Deleting single comment count
    public void deleteComent(Comentarios comentarios)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows whose message id matches, which also clears duplicates.
        db.delete(TABLE_COMENTARIOS, KEY_MSGID + " = ?",
                new String[]{String.valueOf(comentarios.get_msgid())});
    }

    // Getting single comment count
    public Comentarios getComent(String msgid) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_COMENTARIOS, new String[] { KEY_MSGID,
                        KEY_QTD }, KEY_MSGID + "=?",
                new String[] { String.valueOf(msgid) }, null, null, null, null);
        // When no row matches, the cursor is closed here and null is returned, so callers must
        // treat null as "no stored count".
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return null;
        }

        // With duplicate message ids, only the first row the cursor yields is returned.
        Comentarios comentarios = new Comentarios(cursor.getString(0), cursor.getString(1));
        return comentarios;
    }

}
