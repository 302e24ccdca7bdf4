package com.nornera.android.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.util.URIBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to manage URLs, query parameters and macros.
 */
public final class UrlUtils
{

	private UrlUtils()
	{

	}

	public static HashMap<String, Object> extractParamsFromQuery(String query)
	{
		// The query is kept encoded here; the names and values are decoded once later.
		URI uri = URI.create("localhost?" + query);
		return extractParamsFromURI(uri);
	}

	/**
	 * Extract parameters from URI query string.
	 * @param uri
	 * @return a HashMap with all the parameters. If same parameters appears twice or more,
	 * ends with "[]" or has comma-separated values, then its key will point to a List of String.
	 * Parameters without a value map to an empty String.
	 */
	public static HashMap<String, Object> extractParamsFromURI(URI uri)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();

		List<QueryParam> queryParams = getQueryParams(uri);
		for(QueryParam queryParam : queryParams)
		{
			String paramName = UrlUtils.urlDecode(queryParam.getName(), "UTF-8");

			String paramValue = queryParam.getValue();
			if(paramValue == null)
			{
				params.put(paramName, "");
			}
			else if(paramValue.contains(","))
			{
				// If param contains commas "," we store it as a List
				List<String> values = new ArrayList<String>();
				for(String valueParam : paramValue.split(","))
				{
					values.add(UrlUtils.urlDecode(valueParam, "UTF-8"));
				}
				params.put(paramName, values);
			}
			else
			{
				// If param ends with brackets "[]" we store it as a List
				boolean isList = false;
				if(paramName.endsWith("[]"))
				{
					paramName = paramName.substring(0, paramName.length() - "[]".length());
					isList = true;
				}

				Object existingValue = params.get(paramName);
				if(existingValue != null)
				{
					// If value is already filled, then it's duplicated.
					// Let's convert it to a List of Strings.
					if(existingValue instanceof List)
					{
						((List<String>) existingValue).add(UrlUtils.urlDecode(paramValue, "UTF-8"));
					}
					else
					{
						List<String> duplicated = new ArrayList<>();
						duplicated.add((String) existingValue);
						duplicated.add(UrlUtils.urlDecode(paramValue, "UTF-8"));
						params.put(paramName, duplicated);
					}
				}
				else if(isList)
				{
					// If parameter ends with "[]", we also store it as a List of Strings.
					List<String> duplicated = new ArrayList<>();
					duplicated.add(UrlUtils.urlDecode(paramValue, "UTF-8"));
					params.put(paramName, duplicated);
				}
				else
				{
					// The simplest java types in one value
					params.put(paramName, UrlUtils.urlDecode(paramValue, "UTF-8"));
				}
			}

		}
		return params;
	}

	public static String appendParamsToUrl(String url, @Nullable Map<String, Object> params) throws UnsupportedEncodingException
	{
		if(params == null)
		{
			params = new HashMap<>();
		}

		return URIBuilder.appendQueryToUrl(url, params);
	}

	/**
	 * Replace params on url. Macro could be in this format: [keyname]
	 * Case insensitive
	 */
	public static String replaceMacros(String url, @NonNull Map<String, Object> values)
	{
		String newUrl = url;

		Set<String> keys = values.keySet();
		for(String key : keys)
		{
			// The key and the value are matched and inserted literally. A null value throws
			// NullPointerException.
			newUrl = newUrl.replaceAll("(?i)\\[" + Pattern.quote(key) + "\\]",
					Matcher.quoteReplacement(values.get(key).toString()));
		}
		return newUrl;
	}

	/**
	 *  Gets list of {@link QueryParam}
	 * @param uri URI
	 * @return  list of {@link QueryParam}
	 */
	private static List<QueryParam> getQueryParams(URI uri)
	{
		List<QueryParam> result = Collections.emptyList();

		final String rawQuery = uri.getRawQuery();
		if(rawQuery != null && rawQuery.length() > 0)
		{
			result = new ArrayList<QueryParam>();
			Scanner scanner = new Scanner(rawQuery);
			fillQueryParams(result, scanner);
		}
		return result;
	}

	private static class QueryParam implements Serializable
	{
		private String name = null;
		private String value = null;

		QueryParam(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return "name=" + name + ", value=" + value;
		}

		@Override
		public boolean equals(Object other)
		{
			boolean result = false;
			if(this == other)
			{
				result = true;
			}
			else if(other instanceof QueryParam)
			{
				QueryParam that = (QueryParam) other;
				result = (this.name == null ? that.name == null : this.name.equals(that.name))
						&& (this.value == null ? that.value == null : this.value.equals(that.value));
			}
			return result;
		}

		@Override
		public int hashCode()
		{
			int ret = (this.name == null ? 0 : this.name.hashCode()) * 31;
			ret += (this.value == null ? 0 : this.value.hashCode());
			return ret;
		}
	}

	/**
	 * Splits the raw query into name/value pairs.
	 * @param result
	 * @param query
	 */
	private static void fillQueryParams(List<QueryParam> result, Scanner query)
	{
		query.useDelimiter("&");
		while(query.hasNext())
		{
			// Only the first '=' separates the name from the value. "a=" gives a null value, the
			// same as "a".
			String[] parts = query.next().split("=", 2);
			if(parts.length == 0 || parts.length > 2)
			{
				throw new IllegalArgumentException("bad parameter");
			}
			String name = parts[0];
			String value = null;
			if(parts.length == 2 && parts[1].length() > 0)
			{
				value = parts[1];
			}
			result.add(new QueryParam(name, value));
		}
	}

	private static String urlDecode(String string, String charsetName)
	{
		try
		{
			if(charsetName == null)
			{
				// Null falls back to UTF-8, which every JVM supports, so the exception below is
				// only raised for other charset names.
				charsetName = "UTF-8";
			}
			return URLDecoder.decode(string, charsetName);
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}
}
