/*
 * Downloads an ad picture as a bitmap through RequestApi, then writes it as a PNG through
 * MediaStorageHelper. Each of the three outcomes goes through report: a failed download, a failed
 * write, or the stored file's path. report posts the listener call to the main thread, whichever
 * thread the download and storage callbacks run on. A failed download never reaches the storage
 * step.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nornera.android.core.RequestApi;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.MediaStorageHelper;
import com.nornera.android.core.util.ThreadPool;

/**
 * Saves an ad's picture in the device's pictures (the web content's storePicture); the listener hears
 * on the main thread.
 */
public final class ImageStorageHelper
{
    /**
     * Receives the result of saveImage. Either method runs on the main thread, because report
     * posts it there.
     */
    public interface Listener
    {
        void onImageStored(String filePath);

        void onError(NorneRaException exception);
    }

    private ImageStorageHelper()
    {
    }

    /**
     * False for a null activity or for one that is finishing, so a caller can skip UI work for a
     * closing screen.
     */
    public static boolean isValidActivity(Activity activity)
    {
        return activity != null && !activity.isFinishing();
    }

    /** Downloads the image and stores it as a PNG named after the url under Pictures. */
    public static void saveImage(Context context, final String url, final Listener listener)
    {
        RequestApi.requestBitmap(context, url, new RequestListener<Bitmap>()
        {
            @Override
            public void onRequestFinished(Bitmap bitmap)
            {
                // The last path segment keeps its own extension. A url without a path segment
                // gives null here, which falls back to "image".
                String name = Uri.parse(url).getLastPathSegment();
                // For example, ".../img/cat.jpg" becomes "cat.jpg_<millis>.png". The millisecond
                // suffix keeps repeated saves of the same url from sharing a name.
                MediaStorageHelper.storeBitmap(bitmap, "Pictures", (name != null ? name : "image") + "_" + System.currentTimeMillis() + ".png",
                        Bitmap.CompressFormat.PNG, new MediaStorageHelper.MediaStorageListener()
                        {
                            @Override
                            public void onSuccess(String filePath)
                            {
                                report(listener, filePath, null);
                            }

                            @Override
                            public void onFailure(NorneRaException reason)
                            {
                                report(listener, null, reason);
                            }
                        });
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                // The download failed, so nothing is stored and the error goes straight to the
                // listener.
                report(listener, null, error);
            }
        });
    }

    /** The listener hears on the main thread (it shows toasts). */
    private static void report(final Listener listener, final String filePath, final NorneRaException error)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                // A null error marks success. filePath is null on every failure, so the listener
                // gets either the path or the error, never both.
                if (error == null)
                {
                    listener.onImageStored(filePath);
                }
                else
                {
                    listener.onError(error);
                }
            }
        });
    }
}
