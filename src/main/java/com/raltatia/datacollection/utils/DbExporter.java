/*
 * Copies a cursor's rows into one CSV file per table and appends each time, so repeated exports
 * add to the same file. export finds or creates the directory and checks whether the file is new,
 * which decides the header. It then walks the cursor to its end, turning every row into one line
 * with join, and finally moves the cursor back to where it started.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends the rows being sent to a CSV file per table on the app's external storage
 * (datacollection/&lt;table&gt;.csv), with a header line when the file is new.
 */
public class DbExporter {
    private final Context context;
    private final String tableName;

    public DbExporter(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    /**
     * Writes the rows from the cursor's position on, and leaves the cursor where it was.
     */
    public void export(Cursor cursor) throws IOException {
        File dir = context.getExternalFilesDir("datacollection");
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("no external storage");
        }
        File file = new File(dir, tableName + ".csv");
        // Checked before the writer opens, because opening in append mode creates the file and the
        // check would then always find it.
        boolean header = !file.exists();
        // The caller's position is restored in the finally block, so the same rows can be read
        // again even when a write throws.
        int start = cursor.getPosition();
        try (Writer out = new FileWriter(file, true)) {
            if (header) {
                out.write(join(cursor.getColumnNames()));
            }
            // Every row from the current one to the last becomes one line, and every value is read
            // as a string whatever its column type.
            while (!cursor.isAfterLast()) {
                String[] values = new String[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = cursor.getString(i);
                }
                out.write(join(values));
                cursor.moveToNext();
            }
        } finally {
            cursor.moveToPosition(start);
        }
    }

    private static String join(String[] values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            String v = values[i] == null ? "" : values[i];
            // A field holding a comma, a quote or a newline is quoted, with inner quotes doubled.
            // For example, say "hi" becomes "say ""hi""". A null value becomes an empty field.
            line.append(v.contains(",") || v.contains("\"") || v.contains("\n") ? '"' + v.replace("\"", "\"\"") + '"' : v);
        }
        return line.append('\n').toString();
    }
}
