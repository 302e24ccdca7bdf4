/*
 * Opens the groups_db SQLite database and offers create, read, update and delete calls on the
 * single grupos table defined by Grupos. Each call fetches the database from SQLiteOpenHelper and
 * runs one statement. Several calls close the database before returning, and the helper reopens it
 * on the next call. Rows map to Grupos objects by column name, and syncGrupos turns the whole
 * table into a JSON array string with Gson.
 */
package org.telegram.zapzap.zapgrupos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GruposDbHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "groups_db";

    public GruposDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, creating the grupos table from
     * Grupos.CREATE_TABLE.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Grupos.CREATE_TABLE);
    }

    /**
     * Called when DATABASE_VERSION is raised above the stored version. Dropping and recreating the
     * table erases every stored group, so no rows survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + Grupos.TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Inserting new grupo in db
     * */
    public long insertGrupo(
            int id,
            String titulo,
            String username,
            String dono_id,
            String qtd,
            String informacoes,
            String isgroup,
            String lang,
            String lang_dono
    ) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // The caller supplies id, which goes into the INTEGER PRIMARY KEY column and so becomes
        // the row id. Inserting an id that already exists fails, and SQLiteDatabase.insert then
        // returns -1 instead of throwing.
        ContentValues values = new ContentValues();
        values.put(Grupos.COLUMN_ID, id);
        values.put(Grupos.COLUMN_TITULO, titulo);
        values.put(Grupos.COLUMN_USERNAME, username);
        values.put(Grupos.COLUMN_DONO_ID, dono_id);
        values.put(Grupos.COLUMN_QTD, qtd);
        values.put(Grupos.COLUMN_INFORMACOES, informacoes);
        values.put(Grupos.COLUMN_ISGROUP, isgroup);
        values.put(Grupos.COLUMN_LANG, lang);
        values.put(Grupos.COLUMN_LANG_DONO, lang_dono);

        // insert row
        long id_new = db.insert(Grupos.TABLE_NAME, null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id_new;
    }

    /**
     * get single grupo
     * */
    public Grupos getGrupo(long id) {
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        // Matches on id through a bound argument; the long id is passed as its decimal text.
        Cursor cursor = db.query(Grupos.TABLE_NAME,
                new String[]{
                        Grupos.COLUMN_ID,
                        Grupos.COLUMN_TITULO,
                        Grupos.COLUMN_USERNAME,
                        Grupos.COLUMN_DONO_ID,
                        Grupos.COLUMN_QTD,
                        Grupos.COLUMN_INFORMACOES,
                        Grupos.COLUMN_ISGROUP,
                        Grupos.COLUMN_LANG,
                        Grupos.COLUMN_LANG_DONO
                },
                Grupos.COLUMN_ID + "=?",
                new String[]{
                        String.valueOf(id)
                }, null, null, null, null);

        // Precondition: a row with this id must exist. With no match, moveToFirst returns false
        // and the getInt below throws CursorIndexOutOfBoundsException rather than returning null.
        if (cursor != null)
            cursor.moveToFirst();

        // prepare grupo object
        Grupos note = new Grupos(
                cursor.getInt(cursor.getColumnIndex(Grupos.COLUMN_ID)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_TITULO)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_USERNAME)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_DONO_ID)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_QTD)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_INFORMACOES)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_ISGROUP)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_LANG)),
                cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_LANG_DONO))
        );

        // close the cursor
        cursor.close();

        return note;
    }

    /**
     * getting all grupos
     * */
    public List<Grupos> getAllNotes() {
        // Returns rows with the highest id first (ORDER BY id DESC). An empty table gives an empty
        // list, because moveToFirst fails and the loop is skipped.
        List<Grupos> grupos = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + Grupos.TABLE_NAME + " ORDER BY " +
                Grupos.COLUMN_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Each row gets a fresh Grupos. Columns are looked up by name, so their order in
                // CREATE_TABLE does not matter.
                Grupos grupo = new Grupos();
                grupo.setId(cursor.getInt(cursor.getColumnIndex(Grupos.COLUMN_ID)));
                grupo.setTitulo(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_TITULO)));
                grupo.setUsername(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_USERNAME)));
                grupo.setDono_id(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_DONO_ID)));
                grupo.setQtd(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_QTD)));
                grupo.setInformacoes(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_INFORMACOES)));
                grupo.setIsgroup(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_ISGROUP)));
                grupo.setLang(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_LANG)));
                grupo.setLang_dono(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_LANG_DONO)));

                grupos.add(grupo);
            } while (cursor.moveToNext());
        }

        // close db connection
        db.close();

        // return grupos list
        return grupos;
    }

    /**
     * getting grupos count
     * */
    public int getGroupsCount() {
        // Counts by loading every row and reading the cursor's row count; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + Grupos.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Updating a grupo
     * */
    public int updateGrupo(Grupos grupo) {
        // Every column is overwritten from the object, including id, and the row is matched by
        // grupo.getId(). The return value is the number of rows changed, which is 0 when no row
        // has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Grupos.COLUMN_ID, grupo.getId());
        values.put(Grupos.COLUMN_TITULO, grupo.getTitulo());
        values.put(Grupos.COLUMN_USERNAME, grupo.getUsername());
        values.put(Grupos.COLUMN_DONO_ID, grupo.getDono_id());
        values.put(Grupos.COLUMN_QTD, grupo.getQtd());
        values.put(Grupos.COLUMN_INFORMACOES, grupo.getInformacoes());
        values.put(Grupos.COLUMN_ISGROUP, grupo.getIsgroup());
        values.put(Grupos.COLUMN_LANG, grupo.getLang());
        values.put(Grupos.COLUMN_LANG_DONO, grupo.getLang_dono());

        // updating row
        return db.update(Grupos.TABLE_NAME, values, Grupos.COLUMN_ID + " = ?",
                new String[]{String.valueOf(grupo.getId())});
    }

    /**
     * Deleting a grupo
     * */
    public void deleteGrupo(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not stored changes nothing and raises no error.
        db.delete(Grupos.TABLE_NAME, Grupos.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Deleting all grupos
     * */
    public int deleteAllGrupo() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A where clause of 1 is true for every row, so all rows are removed and total is how many
        // went. For an empty table it is 0.
        int total = db.delete(Grupos.TABLE_NAME,
                "1",
                null);
        db.close();
        return total;
    }

    /**
     * Reads every row in table order with no sorting, unlike getAllNotes, and serializes the list
     * with Gson. Each object becomes a JSON object keyed by Grupos field names such as id, titulo
     * and qtd. Null fields are left out under Gson's default settings, and an empty table yields
     * [].
     */
    public String syncGrupos() {
        List<Grupos> grupos = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + Grupos.TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Grupos grupo = new Grupos();
                grupo.setId(cursor.getInt(cursor.getColumnIndex(Grupos.COLUMN_ID)));
                grupo.setTitulo(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_TITULO)));
                grupo.setUsername(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_USERNAME)));
                grupo.setDono_id(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_DONO_ID)));
                grupo.setQtd(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_QTD)));
                grupo.setInformacoes(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_INFORMACOES)));
                grupo.setIsgroup(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_ISGROUP)));
                grupo.setLang(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_LANG)));
                grupo.setLang_dono(cursor.getString(cursor.getColumnIndex(Grupos.COLUMN_LANG_DONO)));

                grupos.add(grupo);
            } while (cursor.moveToNext());
        }

        // close db connection
        db.close();

        String grupos_data = new Gson().toJson(grupos);

        // return grupos as JSON
        return grupos_data;
    }
}
