/*
 * Stores comments on feed posts in their own SQLite database, each row linked to a post through
 * id_post. Usage is open, then insert, deleteAll or getAllData for one post, then close; the db
 * field is null until open runs.
 */
package org.telegram.zapzap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.telegram.messenger.FileLog;

public class SQLiteDBMuralComentarios {
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_NOME = "nome";
    public static final String KEY_SOBRENOME = "sobrenome";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_MENSAGEM = "mensagem";
    public static final String KEY_ID_POST = "id_post";
    private static final String TAG = "DBZAPMURAL_C";
    private static final String DATABASE_NAME = "zapmural_c7";
    private static final String DATABASE_TABLE = "timeline_c7";
    private static final int DATABASE_VERSION = 1;
    public static final String KEY_ID = "id";
    public static final String KEY_ID_USUARIO = "id_usuario";
    /**
     * id is INTEGER PRIMARY KEY and so doubles as the row id; id_usuario and id_post are INTEGER,
     * the other columns TEXT.
     */
    private static final String DATABASE_CREATE =
            "create table timeline_c7 (id INTEGER PRIMARY KEY, nome TEXT,sobrenome TEXT,username TEXT,id_usuario INTEGER,timeStamp TEXT,mensagem TEXT,id_post INTEGER);";
    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public SQLiteDBMuralComentarios(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Gets the writable database through the helper, which creates the table on the first open,
     * and returns this for chaining.
     */
    public SQLiteDBMuralComentarios open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * Numeric strings for id, id_usuario and id_post become integers through the INTEGER affinity
     * of those columns. The result is the new row id, or -1 when the insert fails, such as on a
     * repeated id.
     */
    public long insert(String id,String nome,String sobrenome, String username,String id_usuario,
                       String timeStamp,String mensagem,String id_post) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_NOME, nome);
        initialValues.put(KEY_SOBRENOME, sobrenome);
        initialValues.put(KEY_USERNAME, username);
        initialValues.put(KEY_ID_USUARIO, id_usuario);
        initialValues.put(KEY_TIMESTAMP, timeStamp);
        initialValues.put(KEY_MENSAGEM, mensagem);
        initialValues.put(KEY_ID_POST, id_post);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Clears the comments of every post at once; errors are only logged.
     */
    public void deleteAll() {
        try {
            db.delete(DATABASE_TABLE, null, null);
        } catch (Exception e) {
            FileLog.e("Webservice SQL", e.toString());
        }
    }

    /**
     * Returns only comments whose id_post equals the given id, highest id first. The id is bound
     * as text and the column's integer affinity is applied, so "7" matches rows stored with 7; a
     * null id becomes the text "null" through String.valueOf. The caller closes the cursor.
     */
    public Cursor getAllData(String id) {
        return db.query(DATABASE_TABLE
                , new String[] {KEY_ID,KEY_NOME,KEY_SOBRENOME, KEY_USERNAME,KEY_ID_USUARIO,KEY_TIMESTAMP,
                KEY_MENSAGEM,KEY_ID_POST}
                , KEY_ID_POST+"=?"
                , new String[] {String.valueOf(id)}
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
            // A failed CREATE is only printed, so later queries fail on the missing table.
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
