package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;

import in.ubee.api.UbeeOptions;

import java.util.Collection;

/**
 * {@link OptionsProvider} over the core's {@link RequestApi} (images are cached by url).
 */
public class OptionsProviderImpl implements OptionsProvider
{
    private final Context context;

    public OptionsProviderImpl(Context context, UbeeOptions options)
    {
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
}
