/*
 * Caches feed posts in a local SQLite table. Callers create the object, call open to get a
 * writable database, then insert rows, clear them with deleteAll or read them through getAllData,
 * and finally close. The db field stays null until open runs, so every data method depends on open
 * being called first.
 */
package org.telegram.zapzap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.telegram.messenger.FileLog;

public class SQLiteDBMural {

    public static final String KEY_TIPO = "tipo";
    public static final String KEY_URL = "url";
    public static final String KEY_POSTAGEM = "postagem";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_NOME = "nome";
    public static final String KEY_SOBRENOME = "sobrenome";
    public static final String KEY_FONE = "fone";
    public static final String KEY_FOTO = "foto";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_COMENTARIOS = "comentarios";
    private static final String TAG = "DBZAPMURAL";
    private static final String DATABASE_NAME = "zapmural8";
    private static final String DATABASE_TABLE = "timeline8";
    private static final int DATABASE_VERSION = 1;
    public static final String KEY_ID = "id";
    public static final String KEY_ID_USUARIO = "id_usuario";
    /**
     * Because id is INTEGER PRIMARY KEY it is the row id itself: a supplied value is stored as
     * given, and a null one lets SQLite assign the next rowid.
     */
    private static final String DATABASE_CREATE =
            "create table timeline8 (id INTEGER PRIMARY KEY, id_usuario INTEGER,tipo TEXT,url TEXT,postagem TEXT,timeStamp TEXT,nome TEXT,sobrenome TEXT,fone TEXT,foto TEXT,username TEXT,comentarios TEXT);";
    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public SQLiteDBMural(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Returns this so creation and opening can be chained, e.g. new SQLiteDBMural(ctx).open().
     */
    public SQLiteDBMural open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened, so open must run again before any further
     * query.
     */
    public void close() {
        DBHelper.close();
    }

    /**
     * Every value arrives as a string, and the INTEGER affinity of id and id_usuario stores
     * numeric text such as "42" as the integer 42. Returns the new row id, or -1 when the insert
     * fails, for example because a row with the same id already exists.
     */
    public long insert(String id,String id_usuario,String tipo, String url,String postagem,String timeStamp,
                       String nome,String sobrenome,String fone,String foto,String username,String comentarios) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_ID_USUARIO, id_usuario);
        initialValues.put(KEY_TIPO, tipo);
        initialValues.put(KEY_URL, url);
        initialValues.put(KEY_POSTAGEM, postagem);
        initialValues.put(KEY_TIMESTAMP, timeStamp);
        initialValues.put(KEY_NOME, nome);
        initialValues.put(KEY_SOBRENOME, sobrenome);
        initialValues.put(KEY_FONE, fone);
        initialValues.put(KEY_FOTO, foto);
        initialValues.put(KEY_USERNAME, username);
        initialValues.put(KEY_COMENTARIOS, comentarios);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Removes every row; a failure is only logged and not rethrown, so the caller cannot tell
     * whether the table was cleared.
     */
    public void deleteAll() {
        try {
            db.delete(DATABASE_TABLE, null, null);
        } catch (Exception e) {
            FileLog.e("Webservice SQL", e.toString());
        }
    }

    /**
     * Rows come back highest id first; SQLite column names ignore case, so "ID" sorts by the id
     * column. The caller owns the returned cursor and has to close it.
     */
    public Cursor getAllData() {
        return db.query(DATABASE_TABLE
                , new String[] {KEY_ID,KEY_ID_USUARIO,KEY_TIPO, KEY_URL,KEY_POSTAGEM,KEY_TIMESTAMP,KEY_NOME,KEY_SOBRENOME,KEY_FONE,KEY_FOTO,KEY_USERNAME,KEY_COMENTARIOS},
                null
                , null
                , null
                , null
                , "ID"+" DESC");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            FileLog.e(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS sample");
            onCreate(db);
        }
    }
}
