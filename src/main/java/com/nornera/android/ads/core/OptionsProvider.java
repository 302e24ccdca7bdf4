/*
 * Combines tracking calls and media downloads with image loading; requestBitmap returns the
 * underlying Request, and an image can be looked up under cacheKey and fetched with an
 * authentication token.
 */
package com.nornera.android.ads.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;

/**
 * The ads module's network access for its views: tracking urls, the images and the media files of
 * ads.
 */
public interface OptionsProvider extends AdsRequestApi, MediaFileLoader
{
    Request requestBitmap(String url, RequestListener<Bitmap> listener, String cacheKey, AuthenticationToken token,
                          ImageView view, int maxWidth, int maxHeight);
}
