package com.nornera.android.core.util.time;

/**
 * Provides a synchronized timer, allowing to adjust between system time and real time.
 */
public interface TimeProvider
{

	/**
	 * Sets the time interval with which to adjust from.
	 * @param serverTime
	 * @param localTime
	 */
	void setTimeInterval(long serverTime, long localTime);

	/**
	 * Time is adjusted currently returning system time / real time
	 * depending on the time interval since last server synced time.
	 * If the interval is more than 3 minutes (having a relatively bad
	 * system clock) we adjust accordingly returning real time. For
	 * intervals less than 3 minutes, returns system's time.
	 */
	long currentTimeMillis();

	/**
	 * Returns real time adjusting to system time differences.
	 * @param systemTime
	 */
	long getRealTimeMillis(long systemTime);

	/**
	 * Returns time zone.
	 */
	String getTimeZone();

}
