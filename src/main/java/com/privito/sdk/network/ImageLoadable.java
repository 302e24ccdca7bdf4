/*
 * Loads one image, given as a URL string, into a Bitmap that callers read through getResult after
 * load has run on a worker thread. load parses the string and picks a loader by scheme. http and
 * https go through HttpClient with BitmapParser, which decodes only 2xx bodies, while content and
 * file go through the context's ContentResolver. Any other scheme, a non-2xx status or a decoder
 * returning null leaves result null, and load then throws IOException. cancelLoad and
 * isLoadCanceled only set and read a volatile flag.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.privito.sdk.utils.IoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Keep
public class ImageLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;

    @NonNull
    private final String url;

    /**
     * Volatile so that a bitmap written by load on the worker thread is visible to a getResult
     * call made from another thread.
     */
    @Nullable
    private volatile Bitmap result;

    private volatile boolean isCanceled;

    public ImageLoadable(@NonNull Context context, @NonNull String url) {
        this.context = context;
        this.url = url;
    }

    @Nullable
    public Bitmap getResult() {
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

        if (HttpImageLoader.isHttpUri(uri)) {
            result = HttpImageLoader.loadHttpBitmap(uri);
        } else if (LocalUriLoader.isLocalUri(uri)) {
            result = LocalUriLoader.loadLocalBitmap(context, uri);
        }

        // Reached with null for an unsupported scheme such as ftp, for a non-2xx HTTP status, or
        // when decoding yields nothing, so callers see a failure rather than a completed load with
        // no bitmap.
        if (result == null) {
            throw new IOException("Failed to decode stream.");
        }
    }

    @VisibleForTesting
    static final class HttpImageLoader {

        @VisibleForTesting
        static boolean isHttpUri(@NonNull Uri uri) {
            final String scheme = uri.getScheme();
            // The comparison is exact and case-sensitive, and a null scheme, as Uri.parse gives
            // for a relative string like "img.png", matches neither value.
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Nullable
        static Bitmap loadHttpBitmap(@NonNull Uri uri) throws IOException {
            final HttpClient client = new HttpClient(false);
            // BitmapParser decides the value here, so getValue returns null for a non-2xx status
            // or an undecodable body.
            return client.execute(
                    new HttpRequest.HttpRequestBuilder2()
                            .url(uri.toString())
                            .build(),
                    new BitmapParser())
                    .getValue();
        }
    }

    @VisibleForTesting
    static final class LocalUriLoader {

        @VisibleForTesting
        static boolean isLocalUri(@NonNull Uri uri) {
            return "content".equals(uri.getScheme()) || "file".equals(uri.getScheme());
        }

        @Nullable
        @VisibleForTesting
        static Bitmap loadLocalBitmap(@NonNull Context context, @NonNull Uri uri) throws FileNotFoundException {
            InputStream input = null;
            try {
                // openInputStream throws FileNotFoundException when the target cannot be opened
                // and may return null, which is passed on as a null bitmap.
                input = context.getContentResolver().openInputStream(uri);
                return input == null ? null : BitmapDecoder.decode(input);
            }
            finally {
                // Runs whether decoding returns or throws, so the stream opened above is closed on
                // every path out of the try block.
                IoUtils.closeQuietly(input);
            }
        }
    }

    @VisibleForTesting
    static class BitmapParser implements ResponseParser<Bitmap> {

        @NonNull
        @Override
        public Response<Bitmap> parseResponse(int statusCode, @NonNull InputStream input) {
            return new BitmapResponse(statusCode, input);
        }

        private static final class BitmapResponse implements Response<Bitmap> {

            @Nullable
            private final Bitmap bitmap;

            @Nullable
            @Override
            public Bitmap getValue() {
                return getBitmap();
            }

            private BitmapResponse(int statusCode, @NonNull InputStream input) {
                // Only 2xx counts as success: a 200 or 204 decodes the body, while a 304 or 404
                // skips it and leaves the bitmap null.
                if (200 <= statusCode && statusCode < 300) {
                    bitmap = BitmapDecoder.decode(input);
                } else {
                    bitmap = null;
                }
            }

            @Nullable
            public Bitmap getBitmap() {
                return bitmap;
            }
        }
    }
}
