/*
 * Keeps one shared, lazily opened, writable SQLite database named "speed", holding one table of
 * the same name. Its columns are the SemiVariable fields followed by the
 * CoreSpeedMeasurementResult fields. getInstance creates the singleton and its helper, then opens
 * the connection. Callers use the static database field after calling it. A downgrade drops and
 * recreates the table. An upgrade applies the column-change queries of both result types.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class CoreSpeedDatabase implements MeasurementDb {
  private static final String TAG = CoreSpeedDatabase.class.getSimpleName();
  static SQLiteDatabase database;
  static private DatabaseHelper helper;
  private static CoreSpeedDatabase instance;

  private CoreSpeedDatabase() {
    helper = new DatabaseHelper(RaltaTiaNdcSdk.applicationContext);
  }

  public static CoreSpeedDatabase getInstance() {
    // The database is checked as well as the instance, so a null connection is reopened for an
    // existing instance.
    if (instance == null || database == null) {
      synchronized (CoreSpeedDatabase.class) {
        if (instance == null) {
          instance = new CoreSpeedDatabase();
        }
        if (database == null) {
          // The static helper must already exist here, and the constructor call above guarantees
          // it.
          database = helper.getWritableDatabase();
        }
      }
    }
    return instance;
  }

  @Override
  public final SQLiteDatabase getDatabase() {
    return database;
  }

  private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
      // A different stored version triggers onUpgrade or onDowngrade when the database is opened.
      super(context, "speed", null, 3025000);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      List<String> queries = new ArrayList<String>();
      queries.add("create table speed (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + SemiVariable.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + ","
          + CoreSpeedMeasurementResult.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");
      for (String query : queries) {
        DbUtils.execSql(db, query);
      }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      DbUtils.execSql(db, "drop table speed");
      onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Building the query list sits inside the try as well, so an SQLException from either step
      // falls back to dropping and recreating the table. Other exception types are not caught
      // here.
      try {
        List<String> queries = CoreSpeedMeasurementResult.getUpgradeQueries(newVersion, oldVersion, "speed",
            DbUtils.AddSuffixes.NO_SESSION_SUFFIXES);
        queries.addAll(SemiVariable.getUpgradeQueries(newVersion, oldVersion, "speed",
            DbUtils.AddSuffixes.NO_SESSION_SUFFIXES));
        for (String query : queries) {
          db.execSQL(query);
        }
      } catch (SQLException e) {
        // The fallback discards every stored speed row.
        DbUtils.execSql(db, "drop table speed");
        onCreate(db);
      }
    }
  }
}
