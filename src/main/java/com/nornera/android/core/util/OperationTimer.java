package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * A simple way to measure duration.
 */
public class OperationTimer
{

    private final long startTime;

    public OperationTimer()
    {
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Get the total running time.
     *
     * @return Duration in milliseconds.
     */
    public long getDuration()
    {
        // Uses elapsedRealtime, so the duration includes deep sleep and is not affected by
        // wall-clock changes.
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Get the start time.
     *
     * @return the start time, in milliseconds of {@link SystemClock#elapsedRealtime()}
     */
    public long getStartTime()
    {
        return startTime;
    }
}
