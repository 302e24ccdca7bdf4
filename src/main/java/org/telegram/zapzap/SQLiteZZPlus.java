/*
 * Opens a database holding one logs table whose rows have an autoincrement _id and a required
 * _name text. An upgrade drops that table and recreates it empty, so stored rows are lost.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteZZPlus extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "zzplus.db";
	public static final String STUDENTS = "logs";

	public static final String STUDENT_ID = "_id";
	public static final String STUDENT_NAME = "_name";

	public SQLiteZZPlus(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Since _name is declared not null, an insert that leaves it out fails.
		String CREATE_BOOK_TABLE = "create table " + STUDENTS + "(" + STUDENT_ID
			+ " integer primary key autoincrement, " + STUDENT_NAME + " text not null" + ");";
		db.execSQL(CREATE_BOOK_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + STUDENTS);
		this.onCreate(db);
	}

}
