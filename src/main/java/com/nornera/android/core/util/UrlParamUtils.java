/*
 * Converts loosely typed parameter values into strings, integers, longs, booleans, dates and lists
 * of these, throwing IllegalArgumentException when a value cannot be read. Scalar conversions
 * funnel through toString, which admits only strings and boxed Long, Double, Float, Integer and
 * Boolean. The list converters either wrap a single value or map each element of a Collection
 * through the matching scalar converter. toDate tries date patterns first and then falls back to
 * epoch milliseconds.
 */
package com.nornera.android.core.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class UrlParamUtils
{

	/**
	 * Returns null for null. Accepted types give their own text, and any other type, such as a
	 * Short, a Date or a List, throws.
	 */
	@Nullable
	public static String toString(@Nullable Object value)
	{
		String result = null;
		if (value != null)
		{
			if (isSimpleType(value.getClass()))
			{
				result = value.toString();
			}
			else
			{
				throw new IllegalArgumentException("Invalid parameter: " + value);
			}
		}
		return result;
	}

	@Nullable
	public static Integer toInteger(@Nullable Object value)
	{
		Integer integer = null;
		// Numbers are truncated, so 3.9 gives 3. Other values go through toString and parseInt, so
		// "3.9" or a Boolean throws NumberFormatException.
		if (value instanceof Number)
		{
			integer = ((Number) value).intValue();
		}
		else
		{
			String valueString = toString(value);
			if (valueString != null)
			{
				integer = Integer.parseInt(valueString);
			}
		}
		return integer;
	}

	@Nullable
	static Long toLong(@Nullable Object value)
	{
		Long longValue = null;
		// Same path as toInteger but with longValue and parseLong; toDate relies on it to read
		// epoch milliseconds.
		if (value instanceof Number)
		{
			longValue = ((Number) value).longValue();
		}
		else
		{
			String valueString = toString(value);
			if (valueString != null)
			{
				longValue = Long.parseLong(valueString);
			}
		}
		return longValue;
	}

	public static boolean toBoolean(@Nullable Object value, boolean defaultValue)
	{
		boolean result = defaultValue;
		if (value != null)
		{
			// Any nonzero number is true, so 0.5 gives true and 0.0 gives false. Text is true only
			// when it equals "true" ignoring case, so "1" or "yes" gives false.
			if (value instanceof Number)
			{
				result = ((Number) value).doubleValue() != 0;
			}
			else
			{
				result = Boolean.parseBoolean(toString(value));
			}
		}
		return result;
	}

	@Nullable
	public static Date toDate(@Nullable Object value, @Nullable String[] dateFormats)
	{
		Date date = null;

		if (value != null)
		{
			if (value instanceof Date)
			{
				date = (Date) value;
			}
			else if (value instanceof String)
			{
				date = parseDate(toString(value), dateFormats);
			}

			// Reached for strings that no pattern matched and for values that are neither Date nor
			// String, so "1000" becomes one second after the epoch. Failures here, including a
			// type rejected by toString, are swallowed so that the malformed-date message below is
			// thrown instead.
			if (date == null)
			{
				try
				{
					date = longToDate(toLong(value));
				}
				catch (Exception ex)
				{
					// Do nothing
				}
			}

			if (date == null)
			{
				StringBuilder stringBuilder = new StringBuilder("DateTime is malformed: " + value + ".");
				if (dateFormats == null)
				{
					stringBuilder.append(" (Expected a Long format.");
				}
				else
				{
					stringBuilder.append(" (Expected date formats: ");
					for (int i = 0 ; i < dateFormats.length ; i++)
					{
						stringBuilder.append(dateFormats[i]);
						if (i == dateFormats.length - 1)
						{
							stringBuilder.append(").");
						}
						else
						{
							stringBuilder.append(", ");
						}
					}
				}
				throw new IllegalArgumentException(stringBuilder.toString());
			}
		}
		return date;
	}

	@Nullable
	private static Date parseDate(@Nullable String value, @Nullable String[] dateFormats)
	{
		Date date = null;

		// The sort below works in place on the caller's array. Longest first matters because
		// SimpleDateFormat.parse ignores text after its pattern ends, so the eight-character
		// "yyyyMMdd" tried first would accept a date-time string and drop its time.
		if (value != null && dateFormats != null)
		{
			// order date formats by length, longest first
			Arrays.sort(dateFormats, new Comparator<String>()
			{
				@Override
				public int compare(String a, String b)
				{
					return compareByLengthDesc(a, b);
				}

				public int compareByLengthDesc(String a, String b)
				{
					return b.length() - a.length();
				}
			});

			for (String dateFormat : dateFormats)
			{
				try
				{
					// The locale is fixed to US whatever the device default is; the first pattern
					// that parses wins.
					date = (new SimpleDateFormat(dateFormat, Locale.US)).parse(value);
					if (date != null)
					{
						break;
					}
				}
				catch (ParseException ex)
				{
					// Do nothing
				}
			}
		}

		return date;
	}

	@Nullable
	private static Date longToDate(@Nullable Long value)
	{
		return value == null ? null : new Date(value);
	}

	@Nullable
	public static List<String> toStringList(@Nullable Object objects)
	{
		List<String> stringList = null;
		if (objects != null)
		{
			if (objects instanceof Collection<?>)
			{
				// The Collection is copied in iteration order, so an empty one gives an empty list
				// and a null element gives a null entry. A single value instead becomes an
				// immutable singleton list.
				List<?> collection = Collections.list(Collections.enumeration((Collection<?>) objects));

				stringList = new ArrayList<String>(collection.size());
				for (Object object : collection)
				{
					stringList.add(toString(object));
				}
			}
			else
			{
				String value = toString(objects);
				if (value != null)
				{
					stringList = Collections.singletonList(value);
				}
			}

			if (stringList == null)
			{
				throw new IllegalArgumentException("Invalid parameter: " + objects + ". Expected a Collection or a single String.");
			}
		}

		return stringList;
	}

	@Nullable
	public static List<Date> toDateList(@Nullable Object objects, @Nullable String[] dateFormats)
	{
		List<Date> dateList = null;
		if (objects != null)
		{
			if (objects instanceof Collection<?>)
			{
				List<?> collection = Collections.list(Collections.enumeration((Collection<?>) objects));

				dateList = new ArrayList<Date>(collection.size());
				for (Object object : collection)
				{
					// One unreadable element throws for the whole list.
					dateList.add(toDate(object, dateFormats));
				}
			}
			else
			{
				Date value = toDate(objects, dateFormats);
				if (value != null)
				{
					dateList = Collections.singletonList(value);
				}
			}

			if (dateList == null)
			{
				throw new IllegalArgumentException("Invalid parameter: " + objects + ". Expected a Collection or a single Date.");
			}
		}

		return dateList;
	}

	@Nullable
	public static List<Integer> toIntegerList(@Nullable Object objects)
	{
		List<Integer> integerList = null;
		if (objects != null)
		{
			if (objects instanceof Collection<?>)
			{
				List<?> collection = Collections.list(Collections.enumeration((Collection<?>) objects));

				integerList = new ArrayList<Integer>(collection.size());
				for (Object object : collection)
				{
					// A null element stays null; an unparsable one throws.
					integerList.add(toInteger(object));
				}
			}
			else
			{
				Integer value = toInteger(objects);
				if (value != null)
				{
					integerList = Collections.singletonList(value);
				}
			}

			if (integerList == null)
			{
				throw new IllegalArgumentException("Invalid parameter: " + objects + ". Expected a Collection or a single Integer.");
			}
		}

		return integerList;
	}

	private static boolean isSimpleType(Class<?> c)
	{
		// Compares exact classes, so subclasses or other Number types do not pass.
		return c.isPrimitive() || c == String.class || c == Long.class || c == Double.class || c == Float.class || c == Integer.class || c == Boolean.class;
	}

}
