/*
 * Downloads a URL over HTTP or HTTPS and passes the response body to MediaStorage, keeping the
 * string that store returns as the result read through getResult. load parses the URL, and for
 * http or https HttpStorageLoader runs a request whose StorageResponseParser calls store only for
 * 2xx statuses, passing the URL string along with the body. Any other scheme, a non-2xx status or
 * a null from store leaves result null, and load throws IOException. cancelLoad and isLoadCanceled
 * only set and read a volatile flag.
 */
package com.privito.sdk.network;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.Response;
import com.privito.sdk.network.http.ResponseParser;
import com.privito.sdk.utils.MediaStorage;

import java.io.IOException;
import java.io.InputStream;

@Keep
public class MediaStorageLoadable implements Loader.Loadable {

    @NonNull
    private final MediaStorage mediaStorage;

    @NonNull
    private final String url;

    /**
     * Volatile so that the string written by load on the worker thread is visible to getResult
     * called from another thread.
     */
    @Nullable
    private volatile String result;

    private volatile boolean isCanceled;

    public MediaStorageLoadable(@NonNull MediaStorage mediaStorage, @NonNull String url) {
        this.mediaStorage = mediaStorage;
        this.url = url;
    }

    @Nullable
    public String getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        this.isCanceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        final Uri uri = Uri.parse(url);
        // Only http and https are handled, so a content or file URI is not loaded here and ends in
        // the IOException below.
        if (HttpStorageLoader.isHttpUri(uri)) {
            result = HttpStorageLoader.loadHttp(mediaStorage, uri);
        }

        // Covers an unsupported scheme, a non-2xx status and a null from store alike, so a load
        // never finishes normally with a null result.
        if (result == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    @VisibleForTesting
    static final class HttpStorageLoader {

        @VisibleForTesting
        static boolean isHttpUri(@NonNull Uri uri) {
            final String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @VisibleForTesting @Nullable
        static String loadHttp(@NonNull MediaStorage mediaStorage, @NonNull Uri uri) throws IOException {
            final HttpClient client = new HttpClient(false);
            // Rebuilt from the parsed Uri and used both for the request and as the url handed to
            // store, so both see the same string.
            final String url = uri.toString();
            return client.execute(
                    new HttpRequest.HttpRequestBuilder2()
                            .url(url)
                            .build(),
                    new StorageResponseParser(mediaStorage, url))
                    .getValue();
        }
    }

    @VisibleForTesting
    static final class StorageResponseParser implements ResponseParser<String> {

        @NonNull
        private final MediaStorage mediaStorage;

        @NonNull
        private final String url;

        @VisibleForTesting
        StorageResponseParser(@NonNull MediaStorage mediaStorage, @NonNull String url) {
            this.mediaStorage = mediaStorage;
            this.url = url;
        }

        @NonNull
        @Override
        public Response<String> parseResponse(int statusCode, @NonNull InputStream input) throws IOException {
            // Storing happens while the response is parsed, so an IOException from store leaves
            // parseResponse through its throws clause.
            return new StringResponse(mediaStorage, url, statusCode, input);
        }

        private static final class StringResponse implements Response<String> {

            @Nullable
            private final String text;

            @Nullable
            @Override
            public String getValue() {
                return getText();
            }

            private StringResponse(@NonNull MediaStorage mediaStorage, @NonNull String url, int statusCode, @NonNull InputStream input) throws IOException {
                // Only 2xx is success: a 200 stores the body, while a 404 or 500 skips store
                // entirely and leaves text null, so no error page is written to storage.
                if (200 <= statusCode && statusCode < 300) {
                    text = mediaStorage.store(input, url);
                } else {
                    text = null;
                }
            }

            @Nullable
            public String getText() {
                return text;
            }
        }
    }
}
