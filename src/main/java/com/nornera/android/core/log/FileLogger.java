/*
 * Appends time-stamped lines to nornera.log in the app's files directory. Once the file has
 * reached MAX_SIZE, the next write truncates it and starts over with that line. Write failures are
 * swallowed.
 */
package com.nornera.android.core.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's file log: one line per message, with its time, appended to nornera.log in the app's
 * private files. The file starts over once it passes MAX_SIZE.
 */
public final class FileLogger
{
    static final String FILE_NAME = "nornera.log";

    /**
     * 256 * 1024 = 262,144.
     */
    private static final long MAX_SIZE = 256 * 1024;

    private FileLogger()
    {
    }

    /**
     * Synchronized so that two threads in this process never interleave their lines in the file.
     */
    public static synchronized void insert(Context context, String message)
    {
        // A null context is ignored silently.
        if (context == null)
        {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        // A file of 262,144 bytes or more is opened without append, so it is cut back to just this
        // one line; a missing file has length 0 and is appended to.
        boolean append = file.length() < MAX_SIZE;
        try (FileWriter writer = new FileWriter(file, append))
        {
            // The time uses the device's default zone, and Locale.US keeps the digits plain ASCII.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message + "\n");
        }
        catch (IOException ignored)
        {
            // The log is best effort: a full or missing disk must not break the caller.
        }
    }
}
