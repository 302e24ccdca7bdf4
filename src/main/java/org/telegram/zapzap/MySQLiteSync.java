package org.telegram.zapzap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.telegram.messenger.FileLog;

/**
 * Keeps one local sync table; every method opens the database, works and closes it again, so no
 * handle is held between calls.
 */
public class MySQLiteSync extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which drops the table and loses every stored row.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "zapzap-sync-zz96.db";
	private static final String TABLE_CLIQUES = "usuario";

	private static final String KEY_ID = "idzap";
	private static final String[] COLUMNS = { KEY_ID, "nome", "sobrenome",
			"fone", "regid", "data" };

	public MySQLiteSync(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The row key is the autoincrement "id"; idzap is a plain column, so inserting the same
		// idzap twice makes two rows.
		String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_CLIQUES + " ( "
				               + "id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ID
				               + " INTEGER," + "nome TEXT," + "sobrenome TEXT,"
				               + "fone TEXT," + "regid TEXT," + "data DATETIME,"
				               + "foto BLOB," + "deviceID TEXT" + ")";
        db.execSQL(CREATE_BOOK_TABLE);
        FileLog.e("DBSYNC", "Criou banco de dados");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep nothing: the table is dropped and rebuilt empty whatever the old version
		// was.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIQUES);
		this.onCreate(db);
	}

	public void addSync(int idzap, String nome, String sobrenome, String fone,
			String regid, String deviceID) {

		// The date is formatted here but never put in values, so a new row keeps a null "data"
		// until atualizaSync sets it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String data = sdf.format(new Date());

		// 1 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 2 - Cria Values
		ContentValues values = new ContentValues();
		values.put(KEY_ID, idzap);
		values.put("nome", nome);
		values.put("sobrenome", sobrenome);
		values.put("fone", fone);
		values.put("regid", regid);
		values.put("deviceID", deviceID);

		// 3 - Insere
		db.insert(TABLE_CLIQUES, null, values);

		// 4 - Fecha banco de dados
		db.close();

	}
	
	/**
	 * Returns "S" if the table has any row and "N" if it is empty; it counts every row only to
	 * test for one.
	 */
	public  String  existeSync(){
		int contador=0;String resultado="";
		// 1 - Pega a query
		String query = "SELECT * FROM " + TABLE_CLIQUES;

		// 2 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 3 - Cria Cursor
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				contador++;
			} while (cursor.moveToNext());
		}

		// 5 - Resultado
		if (contador==0){
			resultado="N";
		}else{
			resultado="S";
		}
		
		// The cursor is not closed before the database is.
		db.close();
		
		
		
		
		return resultado;
	}
	
	/**
	 * Returns "S" when a row for this device carries today's date as "yyyy-MM-dd", else "N". For
	 * example, a row dated by atualizaSync on the same day matches.
	 */
	public  String  hojeSync(String deviceID){
		int contador=0;String resultado="";
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String data = sdf.format(new Date());
		
		// 1 - Pega a query
		String query = "SELECT * FROM " + TABLE_CLIQUES + " where deviceID = ? and data = ?";

		// 2 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 3 - Cria Cursor
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(deviceID), data });
		if (cursor.moveToFirst()) {
			do {
				contador++;
			} while (cursor.moveToNext());
		}

		// 5 - Resultado
		if (contador==0){
			resultado="N";
		}else{
			resultado="S";
		}
		
		db.close();
		
		
		
		
		return resultado;
	}
	
	
	/**
	 * The deviceID argument is not used; every row is read and the regid of the last one returned,
	 * or "N" when the table is empty.
	 */
	public  String  pegaRegId(String deviceID){
		int contador=0;String resultado="";
		String regidd="N";
		// 1 - Pega a query
		String query = "SELECT regid FROM " + TABLE_CLIQUES ;

		// 2 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 3 - Cria Cursor
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				contador++;
				// A null regid column gives null here, so a stored row with no regid returns null
				// rather than "N".
				regidd=cursor.getString(0);
			} while (cursor.moveToNext());
		}

		// 5 - Resultado
		if (contador==0){
			resultado="N";
		}else{
			resultado=regidd;
		}
		
		db.close();
		
		
		
		
		return resultado;
	}

	/**
	 * The null where clause makes this update every row of the table, not just the one for
	 * deviceID.
	 */
	public void atualizaUsu(String deviceID,int idzap,String nome,String sobrenome,String fone){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String data = sdf.format(new Date());

		// 1 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 2 - Cria Values
		ContentValues values = new ContentValues();
		values.put(KEY_ID, idzap);
		values.put("nome", nome);
		values.put("sobrenome",sobrenome);
		values.put("fone",fone);
		values.put("deviceID", deviceID);

		// 3 - Atualiza - updating row
		db.update(
				TABLE_CLIQUES, //table
                values, // column/value
				null,
				null);
		// 4 - Fecha banco de dados
		db.close();

	}
	
	/**
	 * Stamps today's date on every row of this device, which is what hojeSync then checks.
	 */
	public void atualizaSync(String deviceID){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String data = sdf.format(new Date());

		// 1 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 2 - Cria Values
		ContentValues values = new ContentValues();
		values.put("data", data);
		// 3 - Atualiza - updating row
		db.update(TABLE_CLIQUES, //table
				values, // column/value
				"deviceID = ?", // selections
				new String[] { String.valueOf(deviceID) }); //selection args
		// 4 - Fecha banco de dados
		db.close();

	}
	
	/**
	 * Sets the same regid on every row of the table.
	 */
	public void atualizaRegID(String regid){

		// 1 - Pega banco de dados para escrita
		SQLiteDatabase db = this.getWritableDatabase();

		// 2 - Cria Values
		ContentValues values = new ContentValues();
		values.put("regid", regid);
		// 3 - Atualiza - updating row
		db.update(TABLE_CLIQUES, //table
				values, // column/value
				null, // selections
				null); //selection args
		// 4 - Fecha banco de dados
		db.close();

	}

}
