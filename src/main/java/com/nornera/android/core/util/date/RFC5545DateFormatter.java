package com.nornera.android.core.util.date;

import com.nornera.android.core.util.UrlParamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ", Locale.ENGLISH);
		return formatter.format(date);
	}

	public static Date parse(String dateText)
	{
		return UrlParamUtils.toDate(dateText, getPatterns());
	}
}
