package com.garleno.sdk.nativeads.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncGet extends AsyncTask<Void, Void, String> {

	private int timeoutMs;
	private String urlStr;
	private Map<String, String> headerParams;

	private static final String TAG = AsyncGet.class.getSimpleName();

	/**
	 * The response lines are joined with no separators, so the greedy group runs to the last `')"`
	 * in the whole body, not just the first one.
	 */
	private final Pattern patternUrl = Pattern.compile("document.location.replace\\('(.*)'\\)\"");

	static final int MAX_REDIRECTS = 5;

	public AsyncGet(String urlStr, Map<String, String> headerParams, int timeoutMs) {
		this.urlStr = urlStr;
		this.headerParams = headerParams;
		this.timeoutMs = timeoutMs;
	}

	@Override
	protected String doInBackground(Void... params) {
		int numRedirects = 0;
		try {
			String url = urlStr;
			do {
				onUrl(url);
				url = consumeGet(url, timeoutMs, headerParams);
			} while (++numRedirects <= MAX_REDIRECTS && url != null && !url.startsWith("market://"));
			// Nothing is returned to onPostExecute; the only outputs of the chain are the onUrl
			// and onError calls.
			return null;
		} catch (Exception e) {
			onError(e);
		}
		return null;
	}

	private String consumeGet(String urlStr, int timeoutMs, Map<String, String> headerParams) throws IOException {
		String location = null;
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setUseCaches(false);
		// A timeout of zero or less leaves the connection's default timeouts in place.
		if (timeoutMs > 0) {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
		}
		if (headerParams != null) {
			for (Map.Entry<String, String> headerParam : headerParams.entrySet()) {
				conn.setRequestProperty(headerParam.getKey(), headerParam.getValue());
			}
		}
		conn.setRequestMethod("GET");
		// This call sends the request. The headers and method must be set before it.
		int responseCode = conn.getResponseCode();
		// The body is still read for redirect responses, but it is searched for a script redirect
		// only when the Location header is missing.
		if (responseCode >= 300 && responseCode < 400) { // 300..399
			location = conn.getHeaderField("Location");
			if (location != null) {
				try {
					// A relative Location is resolved against the URL of this request.
					location = new URL(url, location).toString();
				} catch (MalformedURLException e) {
					// Schemes URL cannot handle (e.g. market://) are passed on as given.
				}
			}
		}
		BufferedReader in = null;
		StringBuilder response = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		if (location == null) {
			String body = response.toString();
			location = getLocationFromBody(body);
		}
		return location;
	}

	private String getLocationFromBody(String body) {
		Matcher matcher = patternUrl.matcher(body);
		String location = null;
		if (matcher.find()) {
			location = matcher.group(1);
		}
		return location;
	}

	protected void onError(Exception e) {
		Log.e(TAG, "Failed in Async GET", e);
	}

	protected void onUrl(String url) {
		// Each visited URL is logged at error level.
		Log.e(TAG, "url: " + url);
	}

}
