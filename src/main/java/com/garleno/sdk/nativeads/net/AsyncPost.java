/*
 * Sends body as UTF-8 in a POST with the given headers and timeout, and reads the answer as UTF-8
 * text. Any exception, including a status other than 200, is stored and the task is cancelled.
 * AsyncTask then calls onCancelled instead of onPostExecute, and that passes the error to onError,
 * which subclasses override; the base version only logs it.
 */
package com.garleno.sdk.nativeads.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a body and hands the answer to onPostExecute; a failure (or an HTTP error status) goes to
 * onError instead.
 */
public class AsyncPost extends AsyncTask<Void, Void, String> {

	private static final String TAG = AsyncPost.class.getSimpleName();
	private final String urlStr;
	private final String body;
	private final Map<String, String> headerParams;
	/**
	 * Applies separately to connecting and to each read, so one request can take longer than this
	 * in total.
	 */
	private final int timeoutMs;
	private Exception error;

	public AsyncPost(String urlStr, String body, Map<String, String> headerParams, int timeoutMs) {
		this.urlStr = urlStr;
		this.body = body;
		this.headerParams = headerParams;
		this.timeoutMs = timeoutMs;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (headerParams != null) {
				for (Map.Entry<String, String> header : headerParams.entrySet()) {
					// Headers with null values are skipped, and a null map sends no extra headers.
					if (header.getValue() != null) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			int code = conn.getResponseCode();
			// Only 200 counts as success; for example, a 204 fails with "HTTP 204".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Copies the answer in 4 KB chunks until the stream ends.
				for (int n; (n = in.read(buf)) > 0; ) {
					answer.write(buf, 0, n);
				}
				return answer.toString("UTF-8");
			}
		} catch (Exception e) {
			error = e;
			// cancel(false) does not interrupt this thread. It only marks the task cancelled, so
			// AsyncTask hands this null result to onCancelled instead of onPostExecute.
			cancel(false);
			return null;
		}
	}

	/** A failed request is cancelled, so onError runs on the main thread instead of onPostExecute. */
	@Override
	protected void onCancelled(String output) {
		// A cancel from outside leaves error null, and in that case nothing is reported.
		if (error != null) {
			onError(error);
		}
	}

	protected void onError(Exception e) {
		Log.e(TAG, "Failed in Async POST", e);
	}
}
