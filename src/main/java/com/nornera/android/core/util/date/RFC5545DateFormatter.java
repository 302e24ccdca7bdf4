package com.nornera.android.core.util.date;

import com.nornera.android.core.util.UrlParamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class RFC5545DateFormatter
{

	/**
	 * Get all possible date formats used for RFC5545
	 */
	public static String[] getPatterns()
	{
		// Returns a fresh array on every call because the parser sorts the array it is given in
		// place.
		return new String[] {
				"yyyyMMdd",
				"yyyyMMdd'T'HHmmssZ",};
	}

	public static String formatDate(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		return formatter.format(date);
	}

	public static String formatDateTime(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(date);
	}

	public static Date parse(String dateText)
	{
		// The UTC designator "Z" after the seconds is read as the offset +0000 (the pattern letter X
		// needs API 24).
		if (dateText != null && dateText.matches(".*\\dZ"))
		{
			dateText = dateText.substring(0, dateText.length() - 1) + "+0000";
		}
		return UrlParamUtils.toDate(dateText, getPatterns());
	}
}
