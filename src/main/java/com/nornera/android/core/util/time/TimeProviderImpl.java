/*
 * Corrects the device clock by a server offset, but only once the drift exceeds three minutes;
 * smaller offsets leave system time untouched.
 */
package com.nornera.android.core.util.time;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeProviderImpl
		implements TimeProvider
{

	private static final long maxDriftMillis = TimeUnit.MINUTES.toMillis(3);

	private long timeOffset;

	@Override
	public void setTimeInterval(long serverTime, long localTime)
	{
		if ((localTime > 0) && (serverTime > 0))
		{
			timeOffset = serverTime - localTime;
		}
		else
		{
			// Missing times set the offset to exactly the threshold, which is not above it, so
			// system time is used unchanged.
			timeOffset = maxDriftMillis;
		}
	}

	@Override
	public long currentTimeMillis()
	{
		if (Math.abs(timeOffset) <= maxDriftMillis)
		{
			return System.currentTimeMillis();
		}
		else
		{
			// Server 500,000 and local 100,000 give an offset of 400,000, which is added here.
			return System.currentTimeMillis() + timeOffset;
		}
	}

	@Override
	public long getRealTimeMillis(long systemTime)
	{
		if (Math.abs(timeOffset) > maxDriftMillis)
		{
			return systemTime + timeOffset;
		}
		else
		{
			return systemTime;
		}
	}

	@Override
	public String getTimeZone()
	{
		return TimeZone.getDefault().getID();
	}

}
