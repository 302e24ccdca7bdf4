/*
 * Every method runs through the core communication layer with the application context. Tracking
 * urls and bitmaps are handed to RequestApi as they are. loadFile runs its own async request: its
 * build step checks the url, its convert step writes the downloaded bytes to a file, and its
 * listener posts the outcome to the main thread again.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import in.ubee.api.UbeeOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;

/**
 * {@link OptionsProvider} over the core's {@link RequestApi} (images are cached by url); media files
 * are downloaded to the app's cache folder.
 */
public class OptionsProviderImpl implements OptionsProvider
{
    private final Context context;

    public OptionsProviderImpl(Context context, UbeeOptions options)
    {
        // The application context is stored, so this long-lived provider never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void sendRequest(String url, RequestListener<Void> listener)
    {
        RequestApi.registerUrl(context, url, listener);
    }

    @Override
    public void sendRequest(Collection<String> urls, RequestListener<Void> listener)
    {
        RequestApi.registerUrls(context, urls, listener);
    }

    @Override
    public Request requestBitmap(String url, RequestListener<Bitmap> listener, String cacheKey, AuthenticationToken token,
                                 ImageView view, int maxWidth, int maxHeight)
    {
        return RequestApi.requestBitmap(context, url, listener, cacheKey, token);
    }

    @Override
    public void loadFile(final String url, final RequestListener<String> listener, long timeoutMillis)
    {
        Communication.executeAsync(new SimpleHttpRequestBuilder<String>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                // A null or empty url is refused here, before any connection is made.
                Validator.notNullNorEmpty(url, "Media url");
                return new HttpRequestParams(context, url);
            }

            @Override
            public String convert(byte[] data) throws Throwable
            {
                // Integer.toHexString treats the hash as unsigned: 255 gives "ff" and -1 gives
                // "ffffffff", so the name never has a minus sign. The same url always maps to the
                // same file, and downloading it again overwrites that file.
                File file = new File(new File(context.getCacheDir(), "nornera_media"), Integer.toHexString(url.hashCode()));
                // Creates the media folder under the cache dir on first use; mkdirs returns false
                // when the folder already exists, so its result is not checked.
                file.getParentFile().mkdirs();
                // try-with-resources closes the stream even if write throws; the exception then
                // propagates out of convert.
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    out.write(data);
                }
                return file.getAbsolutePath();
            }
        }, new RequestListener<String>()
        {
            @Override
            public void onRequestFinished(final String path)
            {
                // Both outcomes are posted again with executeInMain, so the caller's listener runs
                // on the main thread.
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onRequestFinished(path);
                    }
                });
            }

            @Override
            public void onRequestFailed(final NorneRaException error)
            {
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onRequestFailed(error);
                    }
                });
            }
        }, timeoutMillis);
    }
}
