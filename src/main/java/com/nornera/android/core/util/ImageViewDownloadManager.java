/*
 * Loads remote bitmaps into ImageViews and keeps all per-view state in view tags. downloadAndSet
 * cancels any earlier load for the view, records the URL and user listener, and saves the view's
 * first drawable as a placeholder. It then uses the memory cache or starts a bitmap request with a
 * BitmapLoadListener. That listener scales the bitmap, caches it and sets it on the main thread,
 * or restores the placeholder on failure. A call whose URL equals the current URL tag returns at
 * once; the tag stays after a cache hit and is cleared when a request succeeds or fails.
 */
package com.nornera.android.core.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.core.Environment;
import com.nornera.android.core.R;
import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;

import java.lang.ref.WeakReference;

/**
 * A manager to set bitmaps on {@link ImageView}s remotely. This class will handle placeholders, memory caching and
 * fade in/fade out of the remote bitmaps.
 */
@TargetApi(14)
public final class ImageViewDownloadManager
{
    private static final String TAG = Logger.makeTag(ImageViewDownloadManager.class);

    /**
     * Resource IDs used as keys for setTag and getTag, so each view carries its own load state.
     */
    private static final int URL_TAG_ID = R.id.ilm_private_id_url;
    private static final int RECYCLED_TAG_ID = R.id.ilm_private_id_recycled;
    private static final int PLACEHOLDER_TAG_ID = R.id.ilm_private_id_placeholder;
    private static final int REQUEST_TAG_ID = R.id.ilm_private_id_request;
    private static final int REQUEST_LISTENER_TAG_ID = R.id.ilm_private_id_request_listener;
    private static final int USER_LISTENER_TAG_ID = R.id.ilm_private_id_user_listener;

    private ImageViewDownloadManager()
    {
    }

    /**
     * Will set a bitmap to an {@link ImageView} given its URL. This version of downloadAndSet() will handle cached and
     * placeholder images.
     *
     * @param view The {@link ImageView} to set the bitmap to.
     * @param url  Remote bitmap URL.
     * @return True if bitmap set is a remote request/have started, false if bitmap was extracted from cache and set
     * immediately.
     */
    public static boolean downloadAndSet(@NonNull final ImageView view, @NonNull String url)
    {
        return downloadAndSet(view, url, null);
    }

    /**
     * Will set a bitmap to an {@link ImageView} given its URL. This version of downloadAndSet() accepts an implementation of
     * {@link RequestListener} to also be notified when the bitmap is on the view and the process is completed. This
     * version of downloadAndSet() will handle cached and placeholder images.
     *
     * @param view The {@link ImageView} to set the bitmap to.
     * @param url  Remote bitmap URL.
     * @return True if bitmap set is a remote request/have started, false if bitmap was extracted from cache and set
     * immediately.
     */
    public static boolean downloadAndSet(@NonNull final ImageView view, @NonNull String url, RequestListener<Void> requestListener)
    {
        // False means the bitmap came from cache, the URL was already current, or an error
        // occurred; true means a request was started.
        boolean result = false;
        try
        {
            // Skips all work when the same URL is already on the view, for instance when a list
            // row is rebound with unchanged data; the result stays false.
            if (url.equals(view.getTag(URL_TAG_ID)))
                return result;

            // Order matters: the old request is cancelled before the URL tag changes, and the
            // placeholder is captured before any new bitmap replaces the drawable.
            cancelPendingRequest(view);
            setUrlTag(view, url);
            setUserListenerTag(view, requestListener);
            savePlaceholder(view);

            // First, try getting from memory cache
            String cacheKey = makeCacheKey(view, url);
            Bitmap cachedBitmap = MemoryCache.getInstance().get(cacheKey);

            // On a cache hit the bitmap is set synchronously at full opacity, and the user
            // listener is not notified.
            if (cachedBitmap != null)
            {
                // If it was in cache, set it and quit
                view.setImageBitmap(cachedBitmap);
                fadeIn(view, false);
            }
            else
            {
                // The listener is tagged so the next call can cancel it, and the returned Request
                // is tagged so it can be cancelled at the request level.
                BitmapLoadListener listener = new BitmapLoadListener(view, url);
                view.setTag(REQUEST_LISTENER_TAG_ID, listener);
                view.setTag(REQUEST_TAG_ID,
                            RequestApi.requestBitmap(view.getContext(), url, listener, cacheKey));
                result = true;
            }
        }
        catch (Throwable e)
        {
            // Errors are reported rather than thrown, and the caller sees false unless the request
            // was already started.
            CriticalErrorManager.notifyError(TAG, e, Environment.CoreModulesManager.SDK, true);
        }

        return result;
    }

    /**
     * Stops both the Request and its listener. Cancelling the listener is needed because a
     * response already in flight would otherwise still set its bitmap on a view that now wants
     * another URL. Failures, such as a tag holding another type, are ignored.
     */
    private static void cancelPendingRequest(@NonNull ImageView view)
    {
        try
        {
            Request currentRequest = (Request) view.getTag(REQUEST_TAG_ID);

            if (currentRequest != null)
            {
                currentRequest.cancel();
            }

            BitmapLoadListener listener = (BitmapLoadListener) view.getTag(REQUEST_LISTENER_TAG_ID);

            if (listener != null)
            {
                listener.cancel();
            }
        }
        catch (Throwable e)
        {
            // do nothing
        }
    }

    /**
     * Stores the listener, or replaces an earlier one with null when none is given.
     */
    private static void setUserListenerTag(@NonNull ImageView view, @NonNull RequestListener<Void> requestListener)
    {
        view.setTag(USER_LISTENER_TAG_ID, requestListener);
    }

    private static void setUrlTag(@NonNull ImageView view, @NonNull String url)
    {
        view.setTag(URL_TAG_ID, url);
    }

    /**
     * Captures the drawable only on the first call for a view, marked by the recycled tag, so
     * later calls keep the original placeholder instead of saving a previously loaded bitmap. The
     * ConstantState is stored so a fresh drawable can be built from it each time.
     */
    private static void savePlaceholder(@NonNull ImageView view)
    {
        try
        {
            boolean recycled = view.getTag(RECYCLED_TAG_ID) != null;

            if (!recycled)
            {
                view.setTag(RECYCLED_TAG_ID, true);

                Drawable placeholderDrawable = view.getDrawable();

                if (placeholderDrawable != null)
                {
                    view.setTag(PLACEHOLDER_TAG_ID, placeholderDrawable.getConstantState());
                }
            }
        }
        catch (Throwable e)
        {
            // do nothing
        }
    }

    /**
     * Posted to the main thread because it touches the view; with no saved placeholder the view is
     * made fully transparent instead.
     */
    private static void restorePlaceholder(@NonNull final ImageView view)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Drawable placeholderDrawable = getPlaceholderDrawable(view);
                    if (placeholderDrawable != null)
                    {
                        view.setImageDrawable(placeholderDrawable);
                        fadeIn(view, true);
                    }
                    else
                    {
                        fadeOut(view, false);
                    }
                }
                catch (Throwable e)
                {
                    // do nothing
                }
            }
        });
    }

    /**
     * Builds a new drawable from the saved ConstantState, or returns null when none was saved or
     * the tag holds another type.
     */
    @Nullable
    private static Drawable getPlaceholderDrawable(@NonNull ImageView view)
    {
        try
        {
            Drawable.ConstantState placeholderState = (Drawable.ConstantState) view.getTag(PLACEHOLDER_TAG_ID);

            if (placeholderState != null)
            {
                return placeholderState.newDrawable();
            }
        }
        catch (Throwable e)
        {
            // do nothing
        }

        return null;
    }

    /**
     * Includes the view ID so one URL shown in views with different IDs gets separate entries,
     * because the cached bitmap is scaled to its view; a view with ID 42 and URL img.png gives
     * "42_img.png".
     */
    private static String makeCacheKey(ImageView view, String url)
    {
        return String.format("%d_%s", view.getId(), url);
    }

    /**
     * With fade, any running animation is cancelled, alpha restarts at 0 and animates to 1;
     * without fade, the view becomes opaque at once.
     */
    private static void fadeIn(@NonNull final ImageView view, boolean fade)
    {
        if (fade)
        {
            ViewPropertyAnimator viewPropertyAnimator = view.animate();
            viewPropertyAnimator.cancel();
            view.setAlpha(0f);
            viewPropertyAnimator.alpha(1f).start();
        }
        else
        {
            view.setAlpha(1f);
        }
    }

    /**
     * Fading out animates from the current alpha down to 0; without fade, the view becomes
     * invisible at once.
     */
    private static void fadeOut(ImageView view, boolean fade)
    {
        if (fade)
        {
            ViewPropertyAnimator viewPropertyAnimator = view.animate();
            viewPropertyAnimator.cancel();
            viewPropertyAnimator.alpha(0f).start();
        }
        else
        {
            view.setAlpha(0f);
        }
    }

    /**
     * Reads the user listener from the tag when the task runs on the main thread, so it reaches
     * whichever listener the view holds at that moment.
     */
    private static void notifyLoadFailed(@NonNull final ImageView view, final NorneRaException error)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                RequestListener<Void> listener = (RequestListener<Void>) view.getTag(USER_LISTENER_TAG_ID);
                if (listener != null)
                {
                    listener.onRequestFailed(error);
                }
            }
        });
    }

    /**
     * Like notifyLoadFailed, but reports success with a null result.
     */
    private static void notifyLoadFinished(@Nullable final ImageView view)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                RequestListener<Void> listener = (RequestListener<Void>) view.getTag(USER_LISTENER_TAG_ID);
                if (listener != null)
                {
                    listener.onRequestFinished(null);
                }
            }
        });
    }

    /**
     * Receives the bitmap for one view and URL. The view is held weakly so a pending request does
     * not keep it alive, and cancelled is set when a newer load for the view begins.
     */
    private static class BitmapLoadListener implements RequestListener<Bitmap>
    {

        private final WeakReference<ImageView> viewRef;
        private final String url;
        private boolean cancelled;

        public BitmapLoadListener(ImageView view, String url)
        {
            this.viewRef = new WeakReference<>(view);
            this.url = url;
            this.cancelled = false;
        }

        public void onBitmapLoaded(Bitmap bitmap)
        {
            if (!cancelled)
            {
                try
                {
                    final ImageView view = viewRef.get();
                    // The URL check drops results for a view that has since been given another URL
                    // or has already completed this one.
                    if (view != null && view.getTag(URL_TAG_ID) != null && view.getTag(URL_TAG_ID).equals(url))
                    {
                        // Clearing the URL tag lets a later call with the same URL load again
                        // instead of returning early.
                        view.setTag(URL_TAG_ID, null);

                        // Scaling and caching happen on the callback's thread; only the view
                        // update is posted to the main thread.
                        final Bitmap scaledBitmap = ImageHelper.getScaledBitmapToFitView(bitmap, view);
                        String cacheKey = makeCacheKey(view, url);

                        MemoryCache.getInstance().put(cacheKey, scaledBitmap);

                        ThreadPool.executeInMain(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again because a new load may have started between
                                // posting this task and running it.
                                if (!cancelled)
                                {
                                    ImageView view = viewRef.get();

                                    if (view != null)
                                    {
                                        try
                                        {
                                            view.setImageBitmap(scaledBitmap);
                                            fadeIn(view, false);
                                        }
                                        catch (Throwable e)
                                        {
                                            Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + NorneRaException.getFormattedMessage(e));
                                            restorePlaceholder(view);
                                        }
                                        // The user listener is told finished even when setting the
                                        // bitmap failed and the placeholder was restored.
                                        notifyLoadFinished(view);
                                    }
                                }
                            }
                        });
                    }
                }
                catch (Throwable e)
                {
                    // Restores the placeholder, reports failure to the user listener and logs the
                    // error, but only while the view still exists.
                    ImageView view = viewRef.get();

                    if (view != null)
                    {
                        restorePlaceholder(view);
                        notifyLoadFailed(view, new NorneRaException("Unhandled error in ImageView loading", e));
                        CriticalErrorManager.notifyError(TAG, e, Environment.CoreModulesManager.SDK, true);
                    }
                }
            }
        }

        @Override
        public void onRequestFinished(Bitmap result)
        {
            onBitmapLoaded(result);
        }

        @Override
        public void onRequestFailed(NorneRaException error)
        {
            if (!cancelled)
            {
                // Only unexpected errors are logged as critical, and only while the view still
                // exists; ordinary request failures just restore the placeholder and notify.
                if (error instanceof NorneRaUnhandledException && viewRef.get() != null)
                {
                    CriticalErrorManager.notifyError(TAG, error, Environment.CoreModulesManager.SDK, true);
                }

                ImageView v = viewRef.get();
                if (v != null)
                {
                    // Clears the URL so a later call can retry the same URL.
                    v.setTag(URL_TAG_ID, null);
                    restorePlaceholder(viewRef.get());
                    notifyLoadFailed(v, error);
                }
            }
        }

        /**
         * Set by cancelPendingRequest; once set, every later callback on this listener is ignored.
         */
        public void cancel()
        {
            cancelled = true;
        }
    }
}
