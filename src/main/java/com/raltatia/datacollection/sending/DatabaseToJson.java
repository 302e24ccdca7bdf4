/*
 * Streams cursor rows into an open JSON generator and, in the same pass, tracks the id and time
 * ranges the batch covers. The caller must open the enclosing object and position the cursor on
 * the first row to send. The method writes the array's start and end itself and leaves the cursor
 * after the last row.
 */
package com.raltatia.datacollection.sending;

import android.database.Cursor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.raltatia.datacollection.measurements.templates.MeasurementDb;

import java.io.IOException;

/**
 * Writes a batch of rows into an upload: "rows", an array with an object per row (column: value,
 * nulls left out), from the cursor's position on. It notes the batch's lowest and highest id and
 * TIME in the sending log's row.
 */
class DatabaseToJson {

    static void write(JsonGenerator generator, Cursor cursor, SendingDatabase.RowInserter inserter, MeasurementDb database)
            throws IOException {
        // getColumnIndex returns -1 when a column is absent, which turns off the matching range
        // tracking below.
        int idColumn = cursor.getColumnIndex("_id");
        int timeColumn = cursor.getColumnIndex("TIME");
        // Sentinels, so the first row's value always wins Math.min.
        inserter.minId = Long.MAX_VALUE;
        inserter.minTime = Long.MAX_VALUE;
        generator.writeArrayFieldStart("rows");
        // There is no moveToFirst: iteration starts wherever the cursor already points, and a
        // cursor with no rows left writes an empty array.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            generator.writeStartObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Each cell's SQLite storage type picks its JSON type. FIELD_TYPE_NULL and
                // FIELD_TYPE_BLOB fall to default and are left out, so a null column has no key in
                // that row's object.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        // Integers are written as longs, so 64-bit ids and millisecond times keep
                        // their full value.
                        generator.writeNumberField(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        generator.writeNumberField(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        generator.writeStringField(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    default:
                        break;
                }
            }
            generator.writeEndObject();
            if (idColumn >= 0) {
                inserter.minId = Math.min(inserter.minId, cursor.getLong(idColumn));
                inserter.maxId = Math.max(inserter.maxId, cursor.getLong(idColumn));
            }
            // A row with a null TIME is still written, but it does not count toward the time
            // range.
            if (timeColumn >= 0 && !cursor.isNull(timeColumn)) {
                inserter.minTime = Math.min(inserter.minTime, cursor.getLong(timeColumn));
                inserter.maxTime = Math.max(inserter.maxTime, cursor.getLong(timeColumn));
            }
        }
        generator.writeEndArray();
        // A minimum still at the sentinel means no row had an id, e.g. an empty batch; the log
        // then records 0 instead of Long.MAX_VALUE.
        if (inserter.minId == Long.MAX_VALUE) {
            inserter.minId = 0;
        }
        // The same holds for time: when no row carried a TIME, the minimum is stored as 0.
        if (inserter.minTime == Long.MAX_VALUE) {
            inserter.minTime = 0;
        }
    }
}
