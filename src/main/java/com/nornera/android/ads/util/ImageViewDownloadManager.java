/*
 * Loads remote bitmaps into image views and keeps per-view state in view tags: the pending URL,
 * the network request, the result listener, the caller's listener and an initial drawable. into()
 * on an ImageRequest from with() calls downloadAndSet, which cancels the view's earlier load,
 * records new tags, then either serves a large enough bitmap from the shared memory cache or
 * starts a download. BitmapRequestListener drops results that were cancelled or whose URL no
 * longer matches the view's tag, caches the rest and sets them on the main thread. Download
 * outcomes reach the caller's listener, read back from the view tag.
 */
package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdsDependencyLocator;
import com.nornera.android.core.Environment;
import com.nornera.android.core.R;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

/**
 * Downloads bitmaps into {@link android.widget.ImageView}s, assigning them in
 * the UI thread. State is kept in the view tags so recycled views are handled.
 * A new request for a view always cancels an older one.
 * Basic usage:
 * ImageViewDownloadManager.with(context).load(imageUrl).maxHeight(60).maxWidth(60).into(imageView);
 */
@TargetApi(14)
public final class ImageViewDownloadManager
{
    private static final String TAG = Logger.makeTag(ImageViewDownloadManager.class);

    /**
     * Keys for View.setTag(int, Object), which must be resource ids; ids from resources keep these
     * entries apart from any other tags on the view.
     */
    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    /**
     * Entry-point of the library. Creates an ImageRequest object.
     * @param context
     * @return A new {@link com.nornera.android.ads.util.ImageRequest} object.
     */
    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * Sets the max allowed memory to be used for caching.
     * @param maxMemorySize The maximum size of the memory cache.
     */
    public static void setMaxMemoryCacheSize(int maxMemorySize)
    {
        // The memory cache comes from the dependency locator and all requests share it, so this
        // limit and the clear below apply across every view.
        AdsDependencyLocator.getMemoryCache2().setMaxMemorySize(maxMemorySize);
    }

    /**
     * Clear all data from the memory cache.
     */
    public static void clearMemoryCache()
    {
        AdsDependencyLocator.getMemoryCache2().clear();
    }

    static boolean downloadAndSet(@NonNull final ImageRequest imageRequest)
    {
        boolean requestInitiated = false;

        try
        {
            final ImageView imageView = imageRequest.getImageView();
            String url = imageRequest.getUrl();
            final RequestListener<Void> externalListener = imageRequest.getListener();

            // A matching URL tag means this URL is being downloaded for this view or was served
            // from cache, since the tag is cleared only when a download is delivered or fails; the
            // method then returns false and leaves the view alone.
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                return requestInitiated;
            }

            ThreadPool.executeInMain(new Runnable()
            {
                @Override
                public void run()
                {
                    // Recycling if necessary (UI Thread).
                    imageView.setImageDrawable(null);

                    // Measures the view so its size can be compared with a cached bitmap.
                    imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    if (imageRequest.hasPlaceholderImage())
                    {
                        displayInProgressPlaceholder(imageView, imageRequest.getPlaceholderDrawable());
                    }
                }
            });

            // Must run before the tags below are overwritten, because it reads the previous
            // request and listener from them.
            cancelPotentialDownload(imageView);

            saveUrl(imageView, url);

            // The notification methods read the listener from this tag rather than from the
            // request, so passing null clears a listener left by an earlier request.
            saveUserListener(imageView, externalListener);

            savePlaceholderIfNecessary(imageView);

            // Measuring with UNSPECIFIED gives the view's preferred size, which sets the minimum a
            // cached bitmap must cover.
            imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Bitmap bitmap = null;
            if (imageRequest.isMemoryCacheEnabled())
            {
                bitmap = AdsDependencyLocator.getMemoryCache2().get(url);
            }

            // A cached bitmap is used only if it covers the measured size in both directions; for
            // a view measured 120 by 80, a 100 by 100 bitmap is too narrow, so a new download
            // starts.
            if (bitmap == null || bitmap.getWidth() < imageView.getMeasuredWidth() || bitmap.getHeight() < imageView.getMeasuredHeight())
            {
                BitmapRequestListener requestListener = new BitmapRequestListener(imageRequest, url);
                // The listener and the request are kept on the view so the next call for this view
                // can cancel both.
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, requestListener);
                Request request = AdsDependencyLocator.getAdsOptions()
                        .requestBitmap(url, requestListener, url, null, imageRequest.getImageView(), imageRequest.getMaxWidth(), imageRequest.getMaxHeight());
                imageView.setTag(TAG_KEY_REQUEST, request);
                // This is the last step of the branch, so a throwable anywhere earlier leaves the
                // method returning false.
                requestInitiated = true;
            }
            else
            {
                // On a cache hit the bitmap is set on the main thread at full alpha; the URL tag
                // keeps this URL, so asking for it again on this view returns at once.
                final Bitmap cachedBitmap = bitmap;
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        imageView.setImageBitmap(cachedBitmap);
                        showImageView(imageView, false);
                    }
                });
                // Here the caller's listener is called directly on the current thread, not through
                // the view tag and main queue that downloads use.
                if (externalListener != null)
                {
                    externalListener.onRequestFinished(null);
                }
            }
        }
        catch (Throwable throwable)
        {
            // Any failure goes to the error notifier; the caller's listener is not told.
            AdsDependencyLocator.getErrorNotifier2().notifyError(TAG, throwable, Environment.CoreModulesManager.SDK);
        }

        return requestInitiated;
    }

    /**
     * Cancels the network request on a background thread and marks the old result listener
     * cancelled, so a late result cannot overwrite the newer image; failures here are ignored so
     * the new load still proceeds.
     */
    private static void cancelPotentialDownload(@NonNull ImageView imageView)
    {
        try
        {
            final Request request = (Request) imageView.getTag(TAG_KEY_REQUEST);
            if (request != null)
            {
                ThreadPool.executeInBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        request.cancel();
                    }
                });
            }

            BitmapRequestListener requestListener = (BitmapRequestListener) imageView.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);
            if (requestListener != null)
            {
                requestListener.cancel();
            }
        }
        catch (Throwable throwable)
        {
        }
    }

    private static void saveUserListener(@NonNull ImageView imageView, @Nullable RequestListener<Void> externalListener)
    {
        imageView.setTag(TAG_KEY_USER_LISTENER, externalListener);
    }

    private static void saveUrl(@NonNull ImageView imageView, @NonNull String url)
    {
        imageView.setTag(TAG_KEY_URL, url);
    }

    private static void savePlaceholderIfNecessary(@NonNull ImageView imageView)
    {
        try
        {
            // The recycled tag is set on the first request for a view and this step does nothing
            // afterwards, so only the drawable the view had before its first load is recorded.
            boolean isRecycled = imageView.getTag(TAG_KEY_IS_RECYCLED) != null;
            if (!isRecycled)
            {
                imageView.setTag(TAG_KEY_IS_RECYCLED, true);
                Drawable placeholder = imageView.getDrawable();
                if (placeholder != null)
                {
                    // The constant state is stored rather than the drawable itself, so a fresh
                    // drawable can be created from it.
                    imageView.setTag(TAG_KEY_PLACEHOLDER, placeholder.getConstantState());
                }
            }
        }
        catch (Throwable throwable)
        {
        }
    }

    /**
     * Posts to the main thread; if setting the drawable throws, the view is hidden instead.
     */
    private static void displayInProgressPlaceholder(@NonNull final ImageView imageView, final Drawable placeholder)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    imageView.setImageDrawable(placeholder);
                    showImageView(imageView, false);
                }
                catch (Throwable throwable)
                {
                    hideImageView(imageView, false);
                }
            }
        });
    }

    private static void displayErrorPlaceholderIfExists(@NonNull final ImageRequest imageRequest)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ImageView imageView = imageRequest.getImageView();
                    // Without an error image the view is made transparent, which hides whatever
                    // drawable it still holds.
                    if (imageRequest.hasErrorImage())
                    {
                        imageView.setImageDrawable(imageRequest.getErrorDrawable());
                        showImageView(imageView, false);
                    }
                    else
                    {
                        hideImageView(imageView, false);
                    }
                }
                catch (Throwable throwable)
                {
                    hideImageView(imageRequest.getImageView(), false);
                }
            }
        });
    }

    /**
     * Every caller here passes false, so visibility changes are immediate alpha jumps; the
     * animated branch cancels any running animation, resets alpha to 0 and fades to 1.
     */
    private static void showImageView(@NonNull ImageView imageView, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            imageView.setAlpha(0.0f);
            animator.alpha(1.0f).start();
        }
        else
        {
            imageView.setAlpha(1.0f);
        }
    }

    /**
     * Hiding only sets alpha to 0; the view keeps its layout space and its drawable.
     */
    private static void hideImageView(ImageView imageView, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            animator.alpha(0.0f).start();
        }
        else
        {
            imageView.setAlpha(0.0f);
        }
    }

    private static void notifyRequestFailure(@NonNull final ImageView imageView, final NorneRaException exception)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @SuppressWarnings ("all")
            @Override
            public void run()
            {
                // The listener is read from the view when this runs, so it reaches whichever
                // listener the view's latest request stored.
                RequestListener<Void> listener = (RequestListener<Void>) imageView.getTag(TAG_KEY_USER_LISTENER);
                if (listener != null)
                {
                    listener.onRequestFailed(exception);
                }
            }
        });
    }

    private static void notifyRequestFinished(@NonNull final ImageView imageView)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @SuppressWarnings ("all")
            @Override
            public void run()
            {
                RequestListener<Void> listener = (RequestListener<Void>) imageView.getTag(TAG_KEY_USER_LISTENER);
                if (listener != null)
                {
                    listener.onRequestFinished(null);
                }
            }
        });
    }

    /**
     * Receives the bitmap or the failure of one download for one view and URL; the next
     * downloadAndSet on that view calls cancel().
     */
    private static class BitmapRequestListener implements RequestListener<Bitmap>
    {
        private final ImageRequest request;
        private final String url;
        /**
         * Checked when the result arrives and again inside the main-thread runnable, so a cancel
         * in between still stops the bitmap from being set.
         */
        private boolean cancelled;

        @Override
        public void onRequestFinished(Bitmap bitmap)
        {
            deliverBitmap(bitmap);
        }

        BitmapRequestListener(ImageRequest request, String url)
        {
            this.request = request;
            this.url = url;
            cancelled = false;
        }

        public void deliverBitmap(final Bitmap bitmap)
        {
            if (cancelled)
            {
                return;
            }
            try
            {
                final ImageView imageView = request.getImageView();
                // Drops the result if the view is gone or its URL tag no longer holds this URL,
                // for example after the view was rebound to a different URL.
                if (imageView == null || imageView.getTag(TAG_KEY_URL) == null || !imageView.getTag(TAG_KEY_URL).equals(url))
                {
                    return;
                }

                // Clearing the tag marks this load as done, so a later call with the same URL is
                // not skipped by the check in downloadAndSet.
                imageView.setTag(TAG_KEY_URL, null);
                if (request.isMemoryCacheEnabled())
                {
                    // Cached under the URL on the callback thread, before the main-thread post.
                    AdsDependencyLocator.getMemoryCache2().put(url, bitmap);
                }
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (cancelled)
                        {
                            return;
                        }
                        try
                        {

                            imageView.setImageBitmap(bitmap);
                            showImageView(imageView, false);
                        }
                        catch (Throwable throwable)
                        {
                            // If setting fails, the error drawable is shown or the view is hidden;
                            // the finished notification below still follows.
                            Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + NorneRaException.getFormattedMessage(throwable));
                            displayErrorPlaceholderIfExists(request);
                        }
                        notifyRequestFinished(imageView);
                    }
                });
            }
            catch (Throwable throwable)
            {
                // Errors before the post are handled three ways: the error image or a hide, a
                // failure to the caller's listener wrapped in NorneRaException, and the error
                // notifier.
                ImageView imageView = request.getImageView();
                if (imageView != null)
                {
                    displayErrorPlaceholderIfExists(request);
                    notifyRequestFailure(imageView, new NorneRaException("Unhandled error in ImageView loading", throwable));
                    AdsDependencyLocator.getErrorNotifier2().notifyError(TAG, throwable, Environment.CoreModulesManager.SDK);
                }
            }
        }

        @Override
        public void onRequestFailed(NorneRaException exception)
        {
            if (cancelled)
            {
                return;
            }
            // Only unhandled exceptions reach the error notifier; every failure goes to the
            // caller's listener.
            if (exception instanceof NorneRaUnhandledException)
            {
                if (request != null)
                {
                    AdsDependencyLocator.getErrorNotifier2().notifyError(TAG, exception, Environment.CoreModulesManager.SDK);
                }
            }
            if (request != null)
            {
                ImageView failedView = request.getImageView();
                // The URL tag is cleared only if it still holds this URL, so a newer request's tag
                // is not erased and the same URL can be retried.
                if (failedView != null && url.equals(failedView.getTag(TAG_KEY_URL)))
                {
                    failedView.setTag(TAG_KEY_URL, null);
                }
                displayErrorPlaceholderIfExists(request);
                notifyRequestFailure(request.getImageView(), exception);
            }
        }

        /**
         * Only sets the flag; cancelPotentialDownload cancels the network request separately.
         */
        private void cancel()
        {
            cancelled = true;
        }
    }
}
