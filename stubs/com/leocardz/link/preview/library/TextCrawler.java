/*
 * Stand-in for the link-preview library (not served by Maven Central): fetches a page and collects
 * its preview images (og:image first, then img tags), absolute urls only.
 */
package com.leocardz.link.preview.library;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {
    private static final Pattern IMAGE = Pattern.compile(
            "<meta[^>]+property=[\"']og:image[\"'][^>]+content=[\"']([^\"']+)|<img[^>]+src=[\"'](https?://[^\"']+)",
            Pattern.CASE_INSENSITIVE);

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        new AsyncTask<Void, Void, SourceContent>() {
            @Override
            protected SourceContent doInBackground(Void... voids) {
                SourceContent content = new SourceContent();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream page = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
                    in.close();
                    Matcher m = IMAGE.matcher(page.toString("UTF-8"));
                    while (m.find()) content.getImages().add(m.group(1) != null ? m.group(1) : m.group(2));
                } catch (Exception e) {
                    return null;
                }
                return content;
            }

            @Override
            protected void onPostExecute(SourceContent content) {
                callback.onPos(content == null ? new SourceContent() : content, content == null);
            }
        }.execute();
    }
}
