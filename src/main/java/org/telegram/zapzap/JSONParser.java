/*
 * Downloads a URL's body with HttpURLConnection and parses it as a single JSONObject. Any failure,
 * from the network or from parsing, is logged and returned as null.
 */
package org.telegram.zapzap;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.telegram.messenger.FileLog;

/** Reads a JSON object from a URL (a blocking GET: call it off the main thread). */
public class JSONParser {

    public JSONParser(Context context) {
    }

    /** The object that the URL answers, or null when it can't be read or isn't a JSON object. */
    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the stream in 4 KB chunks until read signals the end; the body is decoded
                // as UTF-8 whatever the server declares.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                // Runs after the stream has closed, whether parsing succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            FileLog.e("JSONParser", e);
            return null;
        }
    }
}
