package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

/**
 * Class used for time handling.
 */
public final class TimeUtils
{

  private TimeUtils()
  {
    // Is an utils class
  }

  public static int getCurrentHour()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    return calendar.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
  }

  /**
   * Verify clock reset.
   * 
   * @param lastTimestampInMillis the last timestamp in millis
   * @param newTimestampInMillis the new timestamp in millis
   * @return true, if it detects that the clock has been reset, false otherwise
   */
  public static boolean hasCurrentTimeReset(final long lastTimestampInMillis,
                                            final long newTimestampInMillis)
  {
    // A negative difference means the wall clock moved backwards between the two readings.
    return (newTimestampInMillis - lastTimestampInMillis) < 0;
  }

  public static boolean hasElapsedEnoughTime(final long lastTimeEventHappened,
                                             final long currentTime,
                                             final long timeToWait)
  {
    // A last time of 0 means the event never happened, so this always returns true.
    return lastTimeEventHappened == 0 || (currentTime - lastTimeEventHappened) >= timeToWait;
  }

  public static long convertElapsedIntervalToDate(final long elapsedRealtimeMillis)
  {
    // Turns an elapsedRealtime timestamp into wall-clock time by using the current difference
    // between the two clocks; a later wall-clock change shifts the result.
    return System.currentTimeMillis() - SystemClock.elapsedRealtime() + elapsedRealtimeMillis;

  }

  public static Calendar getCalendarForHour(int hour, int minute)
  {
    // The result is today's date at the given time, even if that time has already passed.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }
}
