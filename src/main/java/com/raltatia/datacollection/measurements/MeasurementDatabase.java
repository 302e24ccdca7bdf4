/*
 * Keeps one SQLite database, "measurements", that holds raw composite measurements, scan rows, and
 * hourly and daily rollup tables. getInstance builds the helper first and then opens the writable
 * database. Both are kept in statics that every method here uses, including the static ones, so
 * getInstance must have run before deleteOldRows or an aggregate call on instance. Each aggregate
 * method rebuilds a rollup table in four steps: it copies the table into a temp table, appends
 * grouped rows from composite_measurements for an _id range, replaces the table's contents with
 * the regrouped temp rows, and drops the temp table. The nested helper creates the schema and runs
 * upgrades; if any upgrade statement fails, all seven tables are rebuilt empty.
 */
package com.raltatia.datacollection.measurements;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateDataUsageDbDef;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDbDef;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDbDef.SaveableField;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult;
import com.raltatia.datacollection.measurements.base.SingleWifiScanMeasurementResult;
import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//This is a singleton
public class MeasurementDatabase implements MeasurementDb {

  private static final String TAG = MeasurementDatabase.class.getSimpleName();
  /**
   * The open writable database. It is set once by getInstance and is used directly by the static
   * methods and by callers outside this class.
   */
  public static SQLiteDatabase instance;
  /**
   * The singleton wrapper. It is kept separately from the database so that getInstance can reopen
   * the database if instance alone is null.
   */
  private static MeasurementDatabase instance2;
  private static DatabaseHelper helper;

  /**
   * Reads the SDK's static application context when the singleton is first built. The helper is
   * assigned here, so the constructor must run before getWritableDatabase.
   */
  private MeasurementDatabase() {
    helper = new DatabaseHelper(RaltaTiaNdcSdk.applicationContext);
  }

  /**
   * Checks both statics because either one may be missing. The inner checks repeat the outer ones
   * under the class lock so that concurrent first calls build one wrapper and open the database
   * once.
   */
  public static MeasurementDatabase getInstance() {
    if (instance2 == null || instance == null) {
      synchronized (MeasurementDatabase.class) {
        if (instance2 == null) {
          instance2 = new MeasurementDatabase();
        }
        if (instance == null) {
          instance = helper.getWritableDatabase();
        }
      }
    }
    return instance2;
  }

  @Override
  public final SQLiteDatabase getDatabase() {
    return instance;
  }

  /**
   * The extent is a bucket width in milliseconds: 3,600,000 for HOUR and 86,400,000 for DAY,
   * ALL_TIME and any other value. minID and maxID bound composite_measurements._id inclusively.
   */
  static void aggregateDataUsage(SQLiteDatabase sqldb, int minID, int maxID, String timeSeq, Timeframe timeframe) {
    // Rolls the composite measurements between minID and maxID up into the given data usage table

    long extent = 0;
    switch (timeframe) {
      case HOUR:
        extent = 60 /*mins in hour*/ * 60 /*secs in min*/ * 1000 /*millisecs in sec*/;
        break;
      case DAY:
        extent = 60 /*mins in hour*/ * 60 /*secs in min*/ * 1000 /*millisecs in sec*/ * 24 /*hours*/;
        break;
      case ALL_TIME:
        extent = 60 /*mins in hour*/ * 60 /*secs in min*/ * 1000 /*millisecs in sec*/ * 24 /*hours*/;
        break;
      default:
        extent = 60 /*mins in hour*/ * 60 /*secs in min*/ * 1000 /*millisecs in sec*/ * 24 /*hours*/;
        break;
    }

    // Existing rollup rows are copied into the temp table first. Without this, the later delete
    // would lose buckets that lie outside this id range.
    String tempTableName = timeSeq + "_temp";
    DbUtils.execSql(sqldb, "drop table if exists " + tempTableName + ";");
    DbUtils.execSql(
            sqldb,
            "create table " + tempTableName
                    + " as select _id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL from "
                    + timeSeq + ";"
    );

    // Maps direction names, which are stored as DIRECTION values, to the TX or RX infix of the
    // cumulative counter columns. For example, UPLOAD on network "0" reads DT_TOT_TX_BYTES_CELL.
    Map<String, String> directionSet = new HashMap<>();
    directionSet.put(AggregateDataUsage.Direction.UPLOAD.name(), "TX");
    directionSet.put(AggregateDataUsage.Direction.DOWNLOAD.name(), "RX");

    Map<String, String> networkSet = new HashMap<>();
    networkSet.put("0", "CELL");
    networkSet.put("1", "WIFI");

    for (String directionKey : directionSet.keySet()) {
      for (String networkType : networkSet.keySet()) {
        String networkTypeString = networkSet.get(networkType);
        String directionString = directionSet.get(directionKey);

        // Runs once for each direction and network pair, four inserts in all. TIME is floored to
        // its bucket: with the hour extent, 5,000,000 becomes 1 × 3,600,000 = 3,600,000. Each row
        // keeps the min and max of the cumulative counter in that bucket and leaves TOTAL null.
        DbUtils.execSql(
                sqldb,
                "insert into " + tempTableName
                        + " select null,  " + "" + (Math.round(extent)) + "*(cast(TIME/" + extent + " as integer)),  "
                        + "" + networkType + " as NETWORK_CONNECTION_TYPE,  "
                        + "" + "\"" + directionKey + "\" as DIRECTION,  "
                        + "" + "min(DT_TOT_" + directionString + "_BYTES_" + networkTypeString + "),  "
                        + "max(DT_TOT_" + directionString + "_BYTES_" + networkTypeString + "),  "
                        + "null "
                        + "from " + "composite_measurements" + " where _id>=" + minID + " and _id<=" + maxID
                        + " group by 2,3,4;"
        );
      }
    }

    DbUtils.execSql(sqldb, "delete from " + timeSeq + ";");
    // bbb merges the old and new rows of each bucket into one overall min and max. aaa holds each
    // bucket's max and is joined to the bucket one extent later. For example, a previous max of
    // 1000 and a current min and max of 1200 and 1500 give MIN 1000, MAX 1500 and TOTAL 500. If
    // the previous max were 2000, TOTAL would be 1500 − 1200 = 300, but MIN would still be stored
    // as 2000.
    DbUtils.execSql(
            sqldb,
            "insert into " + timeSeq
                    + " (_id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL)"
                    + " select null, "
                    + "bbb.TIME, "
                    + "bbb.NETWORK_CONNECTION_TYPE, "
                    + "bbb.DIRECTION, "
                    + "case when aaa.MAX is null then bbb.MIN else aaa.MAX end, "
                    + "bbb.MAX, "
                    //total= max - previous_max (or if missing or larger, max - min)
                    + "bbb.MAX - (case when (aaa.MAX is null or (aaa.MAX>bbb.MAX)) then bbb.MIN else aaa.MAX end) "
                    + "from (select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, min(MIN) as MIN, max(MAX) as MAX from "
                    + tempTableName + " group by 1,2,3) bbb "
                    + " left join (select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, max(MAX) as MAX from "
                    + tempTableName + " group by 1,2,3) aaa"
                    + " on bbb.time = aaa.time+" + extent
                    + " and bbb.DIRECTION = aaa.DIRECTION "
                    + " and bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE "
                    + " group by 2,3,4;"
    );

    // The temp table name is derived from timeSeq, so the next run would also drop any leftover
    // copy before recreating it.
    DbUtils.execSql(sqldb, "drop table " + tempTableName + ";");
  }

  /**
   * HOUR uses 3,600,000 ms buckets. DAY, ALL_TIME and any other value fall through to 86,400,000
   * ms.
   */
  static void aggregateNetworkTypes(SQLiteDatabase sqldb, int minID, int maxID, String timeSeq, Timeframe timeframe) {
    // Rolls the composite measurements between minID and maxID up into the given network type table

    long extent = 0;
    switch (timeframe) {
      case HOUR:
        extent = 60 /*mins in hour*/ * 60 /*secs in min*/ * 1000 /*millisecs in sec*/;
        break;
      case DAY:
      default:
        extent = 60 /*mins in hour*/ * 60 /*secs in min*/ * 1000 /*millisecs in sec*/ * 24 /*hours*/;
        break;
    }

    // As with data usage, the current rows are preserved in the temp table so the delete below
    // keeps earlier buckets.
    String tempTableName = timeSeq + "_temp";
    DbUtils.execSql(sqldb, "drop table if exists " + tempTableName + ";");
    DbUtils.execSql(
            sqldb,
            "create table if not exists " + tempTableName + " as "
                    + "select _id, TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING, SAMPLES from " + timeSeq + ";"
    );
    // Counts composite rows per time bucket, network type, network type number, service state and
    // roaming flag. Rows whose CALL_STATE is 1 or more are excluded, while rows with a null
    // CALL_STATE are kept.
    DbUtils.execSql(
            sqldb,
            "insert into " + tempTableName
                    + " select null,"
                    + (Math.round(extent)) + "*(cast(" + SaveableField.TIME + "/" + extent
                    + " as integer)),"
                    + " " + SaveableField.NETWORK_TYPE + ","
                    + " " + SaveableField.NETWORK_TYPE_INT + ","
                    + " " + SaveableField.SS_STATE + ","
                    + " " + SaveableField.SS_ROAMING + ","
                    + " count(*)"
                    + " from " + "composite_measurements"
                    + " where _id>=" + minID + " and _id<=" + maxID
                    + " and (CALL_STATE<1 or CALL_STATE is null)"
                    + " group by 2,3,4,5,6;"
    );

    DbUtils.execSql(sqldb, "delete from " + timeSeq + ";");
    // Sums the sample counts of rows that share all five keys, which merges the old and new
    // counts. For example, an existing bucket with 5 samples and 3 new ones becomes a single row
    // with 8.
    DbUtils.execSql(
            sqldb,
            "insert into " + timeSeq
                    + " (_id, TIME,NETWORK_TYPE,NETWORK_TYPE_INT,SS_STATE,SS_ROAMING,SAMPLES) "
                    + " select null,"
                    + SaveableField.TIME + ","
                    + " " + SaveableField.NETWORK_TYPE + ","
                    + " " + SaveableField.NETWORK_TYPE_INT + ","
                    + " " + SaveableField.SS_STATE + ","
                    + " " + SaveableField.SS_ROAMING + ","
                    + " sum(" + SaveableField.SAMPLES + ")"
                    + " from " + tempTableName
                    + " group by 2,3,4,5,6"
                    + ";"
    );
    DbUtils.execSql(sqldb, "drop table " + tempTableName + ";");
  }

  /**
   * Expects cursor columns in this order: time (long), network type (text), service state, roaming
   * and sample count. Any timeframe other than HOUR goes to the day table. An empty cursor inserts
   * nothing. NETWORK_TYPE_INT is left out of the insert.
   */
  @Expose
  public void addAggregateDataFromCursor(Cursor cursor, Timeframe timeframe) {
    String tname = timeframe == Timeframe.HOUR ? "network_type_hour" : "network_type_day";
    if (cursor.moveToFirst()) {
      do {
        // Each row is inlined as literal SQL with single quotes doubled. Because String.valueOf is
        // applied, a null network type is stored as the text "null".
        DbUtils.execSql(instance,
                "insert into " + tname + " (" + SaveableField.TIME + "," + SaveableField.NETWORK_TYPE
                        + "," + SaveableField.SS_STATE + "," + SaveableField.SS_ROAMING + ","
                        + SaveableField.SAMPLES + ") values (" + cursor.getLong(0) + ",'"
                        + String.valueOf(cursor.getString(1)).replace("'", "''")
                        + "'," + cursor.getInt(2) + "," + cursor.getInt(3) + "," + cursor.getLong(4) + ")"
        );
      } while (cursor.moveToNext());
    }
  }

  /**
   * Uses the static database, so getInstance must already have opened it.
   */
  static void deleteOldRows(String tableName, long extent) {
    //delete old records from tables
    long deleting_time = System.currentTimeMillis();
    // A daily extent keeps 31 days (2,678,400,000 ms); any other extent keeps one day (86,400,000
    // ms). The month term starts with 31L so the product is computed in long.
    deleting_time = extent == AlarmManager.INTERVAL_DAY ? (deleting_time - 31L * 24 * 60 * 60 * 1000 /*a month*/)
            : (deleting_time - 1 * 24 * 60 * 60 * 1000 /*a day*/);
    DbUtils.execSql(instance, "delete from " + tableName + " where " + SaveableField.TIME + "< " + deleting_time);
    DbUtils.cleanUpTable(instance, tableName);
  }

  public final MeasurementDatabase insertMeasurement(GenericMeasurementResult measurement) {
    // SemiVariable fields are put into a fresh ContentValues first, and then the measurement adds
    // its own values. Returns this so that inserts can be chained.
    ContentValues insertValues = measurement.toContentValues(SemiVariable.putFields(new ContentValues()));
    instance.insert(
            "composite_measurements",
            null,
            insertValues
    );
    return this;
  }

  // All scans are written to the cell scan table
  public final MeasurementDatabase insertScans(List<Saveable> scans) {
    // Inserts one row per list element, in list order; an empty list inserts nothing.
    for (Saveable scan : scans) {
      ContentValues insertValues = scan.toContentValues(new ContentValues());
      instance.insert("cell_scan", null, insertValues);
    }

    return this;
  }

  /**
   * Creates the seven tables that the rest of the class refers to by literal name, and migrates
   * them when the schema version changes.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
      // Changing the version number makes the platform call onUpgrade or onDowngrade the next time
      // the database is opened.
      super(context, "measurements", null, 3025000);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

      // Column lists come from each result class's getFieldNames. composite_measurements combines
      // the SemiVariable and CoreMeasurementResult fields, and the two rollup pairs share one
      // definition per pair.
      List<String> create_statements = new ArrayList<>();
      create_statements.add("create table " + "wifi_scan" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
              + SingleWifiScanMeasurementResult.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");

      create_statements.add("create table " + "cell_scan" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
              + SingleCellScanMeasurementResult.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");

      create_statements.add("create table " + "composite_measurements" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
              + SemiVariable.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
              + "," + CoreMeasurementResult.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )");

      String[] networktype_tables = new String[] {
              "network_type_hour", "network_type_day"
      };

      for (String tableName : networktype_tables) {
        create_statements.add(
                "create table " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + AggregateNetworkDbDef.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )"
        );
      }

      String[] datausage_tables = new String[] {
              "data_use_hour", "data_use_day"
      };

      for (String tableName : datausage_tables) {
        create_statements.add(
                "create table " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + AggregateDataUsageDbDef.getFieldNames(DbUtils.AddSuffixes.NO_SESSION_SUFFIXES) + " )"
        );
      }
      for (String statement : create_statements) {
        DbUtils.execSql(db, statement);
      }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
      // A downgrade goes through the same upgrade path, so a failure there also rebuilds every
      // table.
      onUpgrade(db, oldV, newV);
    }

    /**
     * Runs the statements in list order and stops at the first failure, rethrowing it to
     * onUpgrade. Statements that already ran are not undone.
     */
    private static void executeStatements(SQLiteDatabase db, List<String> list) throws SQLException {
      try {
        for (String S : list) {
          db.execSQL(S);
        }
      } catch (SQLException e) {
        throw e;
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
      // Collects the composite table's changes from both of its column sources before running any
      // statement.
      List<String> compositeAlter
              = CoreMeasurementResult.getUpgradeStatements(newV, oldV, "composite_measurements", DbUtils.AddSuffixes.NO_SESSION_SUFFIXES);

      compositeAlter.addAll(SemiVariable.getUpgradeQueries(newV,
              oldV, "composite_measurements", DbUtils.AddSuffixes.NO_SESSION_SUFFIXES));

      String[] tables = new String[] {
              "wifi_scan", "cell_scan", "composite_measurements", "network_type_hour", "network_type_day", "data_use_hour", "data_use_day"
      };
      // Set when any table's statements fail. Checking it after the try means one failure rebuilds
      // all tables, not just the failing one.
      boolean error = false;
      try {
        executeStatements(db, compositeAlter);
        executeStatements(
                db, SingleWifiScanMeasurementResult.getUpgradeStatements(newV, oldV, "wifi_scan",
                        DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
        );
        executeStatements(
                db, SingleCellScanMeasurementResult.getUpgradeStatements(newV, oldV, "cell_scan",
                        DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
        );
        executeStatements(
                db, AggregateNetworkDbDef.getUpgradeStatements(newV, oldV, "network_type_hour",
                        DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
        );
        executeStatements(
                db, AggregateNetworkDbDef.getUpgradeStatements(newV, oldV, "network_type_day",
                        DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
        );
        executeStatements(
                db, AggregateDataUsageDbDef.getUpgradeStatements(newV, oldV, "data_use_hour",
                        DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
        );
        executeStatements(
                db, AggregateDataUsageDbDef.getUpgradeStatements(newV, oldV, "data_use_day",
                        DbUtils.AddSuffixes.NO_SESSION_SUFFIXES)
        );
      } catch (SQLException e) {
        error = true;
      }

      if (error) {
        //recreate the tables
        for (String tableName : tables) {
          // Every table is dropped, so all stored measurements and rollups are lost. onCreate then
          // recreates them empty with the current schema.
          DbUtils.execSql(db, "drop table if exists " + tableName);
        }
        onCreate(db);
      }
    }
  }

  /**
   * The Direction names are the DIRECTION values written into the data usage tables.
   */
  public static class AggregateDataUsage {
    public enum Direction {
      DOWNLOAD,
      UPLOAD
    }
  }

  public static class AggregateNetworkStats {
  }

  public static class StatsQuery {
  }

  /**
   * Both aggregate methods treat ALL_TIME the same way as DAY.
   */
  public enum Timeframe { HOUR, DAY, ALL_TIME }
}
