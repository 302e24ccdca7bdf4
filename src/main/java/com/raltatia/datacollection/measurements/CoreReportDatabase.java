/*
 * Keeps one shared, lazily opened, writable SQLite database named "reports", holding one table of
 * the same name. The table's columns are the SemiVariable fields followed by the
 * CoreReportMeasurementResult fields. Callers run getInstance before they use the static database
 * field. A downgrade drops and recreates the table. An upgrade runs the column-change queries of
 * both result types, and any failure falls back to drop and recreate, which loses the stored rows.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class CoreReportDatabase implements MeasurementDb {
  static SQLiteDatabase database;
  static private DatabaseHelper helper;
  private static CoreReportDatabase instance;

  private CoreReportDatabase() {
    helper = new DatabaseHelper(RaltaTiaNdcSdk.applicationContext);
  }

  public static CoreReportDatabase getInstance() {
    // The unlocked check also covers a null database, so the connection is reopened even when the
    // instance already exists. The checks are repeated under the lock.
    if (instance == null || database == null) {
      synchronized (CoreReportDatabase.class) {
        if (instance == null) {
          instance = new CoreReportDatabase();
        }
        if (database == null) {
          // This relies on the constructor having set the static helper first, which is why the
          // instance is created before the database is opened.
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
      // When the version stored on disk differs from this number, onUpgrade or onDowngrade runs on
      // the next open.
      super(context, "reports", null, 3025000);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      List<String> queries = new ArrayList<String>();
      queries.add("create table reports (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + SemiVariable.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + ","
          + CoreReportMeasurementResult.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");
      for (String query : queries) {
        DbUtils.execSql(db, query);
      }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      DbUtils.execSql(db, "drop table reports");
      onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The new version is passed before the old one. The report-result queries come first and the
      // SemiVariable queries follow them.
      List<String> queries =
          CoreReportMeasurementResult.getUpgradeQueries(newVersion, oldVersion, "reports",
              DbUtils.AddSuffixes.NO_SESSION_SUFFIXES);
      queries.addAll(SemiVariable.getUpgradeQueries(newVersion, oldVersion, "reports",
          DbUtils.AddSuffixes.NO_SESSION_SUFFIXES));
      try {
        for (String query : queries) {
          db.execSQL(query);
        }
      } catch (Exception e) {
        DbUtils.execSql(db, "drop table reports");
        onCreate(db);
      }
    }
  }
}
