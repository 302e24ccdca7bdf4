package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.communication.interfaces.RequestListener;

/**
 * Fluent builder for one image load, obtained from ImageViewDownloadManager.with; each setter
 * returns this, and into() hands the request to the manager.
 */
public class ImageRequest
{
    private ImageView mTarget;
    private int mMaxWidth;
    private int mMaxHeight;

    private Context mContext;
    private String mUrl = null;
    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;
    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;
    private RequestListener<Void> mListener = null;
    private boolean mMemoryCacheEnable;

    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;
    private static final boolean DEFAULT_SHOW_ERROR = false;

    ImageRequest(Context context)
    {
        mContext = context;
        mMemoryCacheEnable = true;

        // With a null context the size limits stay unbounded until maxWidth/maxHeight set them.
        if (context != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The screen size becomes the default download limit, e.g. a 1080x1920 display caps
            // the bitmap at 1080 by 1920 pixels.
            wm.getDefaultDisplay().getMetrics(metrics);
            mMaxWidth = metrics.widthPixels;
            mMaxHeight = metrics.heightPixels;
        }
        else
        {
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    /**
     * The request URL to retrieve an image.
     * @param url A valid URL, not null, nor empty.
     */
    public ImageRequest load(String url)
    {
        // Blank strings such as "   " are rejected too, so a later getUrl() is non-null only after
        // load() has run.
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }
        mUrl = url;

        return this;
    }

    /**
     * The maximum height allowed to download the image.
     */
    public ImageRequest maxHeight(int maxHeight)
    {
        // No range check: zero or negative values are passed on to the bitmap request unchanged.
        mMaxHeight = maxHeight;
        return this;
    }

    /**
     * The maximum width allowed to download the image.
     */
    public ImageRequest maxWidth(int maxWidth)
    {
        mMaxWidth = maxWidth;
        return this;
    }

    /**
     * A custom placeholder that should be displayed in the
     * {@link android.widget.ImageView} while the image is being
     * downloaded.
     */
    public ImageRequest placeholderDrawable(Drawable placeholderDrawable)
    {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    /**
     * A custom drawable that should be displayed in the
     * {@link android.widget.ImageView} if the image request fails
     * to retrieve a bitmap.
     */
    public ImageRequest errorDrawable(Drawable errorDrawable)
    {
        mErrorDrawable = errorDrawable;
        return this;
    }

    /**
     * Indication if the library should use a placeholder image while
     * the Bitmap is being downloaded.
     */
    public ImageRequest showPlaceholderImage(boolean showPlaceholderImage)
    {
        mShowPlaceholderImage = showPlaceholderImage;
        return this;
    }

    /**
     * Indication if the library should use an error image if it
     * fails to retrieve a bitmap.
     */
    public ImageRequest showErrorImage(boolean showErrorImage)
    {
        mShowErrorImage = showErrorImage;
        return this;
    }

    /**
     * Executes the ImageRequest depositing the retrieved {@link android.graphics.Bitmap} into
     * the provided {@link android.widget.ImageView}. No preparations are needed.
     * @param target The {@link android.widget.ImageView} object that is going to receive the
     *               retrieved bitmap.
     * @return true if a download is started. False if no download is started (url already
     * loading, bitmap taken from the memory cache, or the start failed).
     */
    public boolean into(@NonNull ImageView target)
    {
        // The target is stored on this request, so one ImageRequest should not be reused for two
        // views.
        mTarget = target;
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    /**
     * Sets an interactor that is going to provide status updates.
     */
    public ImageRequest listener(RequestListener<Void> listener)
    {
        mListener = listener;
        return this;
    }

    /**
     * Enables the use of the memory cache to return the bitmap.
     * If the settings is enabled and the request url is already contained
     * in the memory cache, the request only finishes successfully.
     * The default value is true.
     * If false, the cache is bypassed.
     */
    public ImageRequest memoryCacheEnable(boolean memoryCacheEnable)
    {
        mMemoryCacheEnable = memoryCacheEnable;
        return this;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    protected String getUrl()
    {
        return mUrl;
    }

    @Nullable
    protected RequestListener<Void> getListener()
    {
        return mListener;
    }

    /**
     * Null when the request was built without a context.
     */
    protected Context getContext(){ return mContext; };

    /**
     * Read both before the cache lookup and when storing the downloaded bitmap.
     */
    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }
}
