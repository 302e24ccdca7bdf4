/*
 * Builds SQL text from DbField arrays, with one shared type mapping for create and alter
 * statements, and keeps the measurement tables in check. The create and upgrade helpers both use
 * sqlType, so a column gets the same SQL type either way. putValue stores values with the matching
 * storage class. The clean-up helpers work on AUTOINCREMENT ids. Ids restart only when a table is
 * empty, and trimming keeps the rows with the highest ids.
 */
package com.raltatia.datacollection.utils;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table helpers shared by the SDK's databases: column definitions from DbField enums, the ALTER
 * statements of an upgrade, typed puts and housekeeping of tables.
 */
public class DbUtils {

    /**
     * How column names are formed. Every table of the SDK keeps one row per measurement, with
     * the plain field names.
     */
    public enum AddSuffixes {
        NO_SESSION_SUFFIXES
    }

    /**
     * Rows a measurement table may hold before a send; 10 batches of 3000 rows go out per send.
     */
    private static final long MAX_TABLE_ROWS = 30000L;

    public static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /**
     * Integer, Long, Boolean and Short map to INTEGER, and Float and Double map to REAL. Any other
     * class, String included, maps to TEXT.
     */
    private static String sqlType(Class type) {
        if (type == Integer.class || type == Long.class || type == Boolean.class || type == Short.class) {
            return "INTEGER";
        }
        if (type == Float.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /**
     * The column definitions of a create statement, e.g. "NAME TEXT, VERSION INTEGER".
     */
    public static String getColumnNames(DbField[] fields, AddSuffixes addSuffixes) {
        // The addSuffixes argument does not change the result. Each field adds its name and SQL
        // type, with ", " placed before every field but the first.
        StringBuilder sb = new StringBuilder();
        for (DbField field : fields) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(field.getColumnName()).append(' ').append(sqlType(field.getType()));
        }
        return sb.toString();
    }

    /**
     * The statements that add the columns of versions after oldVersion, up to newVersion. A
     * downgrade adds nothing.
     */
    public static List<String> getColumnNames(int newVersion, int oldVersion, String tableName, DbField[] fields,
                                              AddSuffixes addSuffixes) {
        List<String> statements = new ArrayList<>();
        for (DbField field : fields) {
            // A field gets one statement when its version lies above oldVersion and at or below
            // newVersion. Going from 3000000 to 3000002 adds the fields of 3000001 and 3000002 but
            // not those of 3000000. When newVersion is at or below oldVersion the list stays
            // empty.
            if (field.getVersion() > oldVersion && field.getVersion() <= newVersion) {
                statements.add("alter table " + tableName + " add column " + field.getColumnName() + " "
                        + sqlType(field.getType()));
            }
        }
        return statements;
    }

    public static void putValue(ContentValues values, String key, Object value) {
        // Chooses by runtime type so each value keeps its own storage class. A value of any other
        // type, such as an enum, is stored as its toString text.
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else {
            values.put(key, value.toString());
        }
    }

    /**
     * Restarts the ids of a table, which AUTOINCREMENT keeps in sqlite_sequence.
     */
    public static void resetTable(SQLiteDatabase db, String tableName) {
        // Removing the table's sqlite_sequence row lets the next insert take its id from the
        // largest id still present, so an empty table starts again at 1.
        db.delete("sqlite_sequence", "name = ?", new String[]{tableName});
    }

    /**
     * Once a table is empty its ids start over.
     */
    public static void cleanUpTable(SQLiteDatabase db, String tableName) {
        // queryNumEntries counts the rows. A table that still holds rows keeps its sequence.
        if (DatabaseUtils.queryNumEntries(db, tableName) == 0) {
            resetTable(db, tableName);
        }
    }

    /**
     * Meant for use after a delete through a Database: the ids restart only if that delete emptied
     * the table.
     */
    public static void afterRowsDeleted(Database database, String tableName) {
        cleanUpTable(database.getDatabase(), tableName);
    }

    /**
     * Keeps the newest maxRows rows of a table.
     */
    public static void trimTable(Database database, String tableName, long maxRows) {
        // The limit is worked out from the highest id, not from a row count. With max(_id) at
        // 45000 and maxRows at 30000, the rows with ids up to 15000 are deleted. That leaves ids
        // 15001 to 45000, which is 30000 rows only if the ids have no gaps. On an empty table
        // max(_id) is null, so nothing matches.
        database.getDatabase().delete(tableName, "_id <= (select max(_id) from " + tableName + ") - ?",
                new String[]{String.valueOf(maxRows)});
    }

    /**
     * Before a send, a table that could not be sent for long is cut back to what one send takes.
     */
    public static void prepareTable(Database database, String tableName) {
        trimTable(database, tableName, MAX_TABLE_ROWS);
    }
}
