/*
 * Checks whether shared external storage can be written, and saves a bitmap there as a new file
 * off the calling thread. isAvailable combines the mount state with a permission check that
 * depends on the SDK level. storeBitmap compresses the bitmap in memory, ensures the target folder
 * exists under the external storage root, and copies the bytes into a file that must not exist
 * yet. Results go to an optional listener, called on the background thread.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionsHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MediaStorageHelper
{

    public interface MediaStorageListener
    {
        void onSuccess(String filePath);

        void onFailure(NorneRaException reason);
    }

    /**
     * Storage must be mounted. Below API 23 only the legacy access check applies; from 23 on, the
     * write permission must not be denied forever and the access check must also pass.
     */
    public static boolean isAvailable(@NonNull Context context, PermissionsHandler permissionsHandler)
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && ((Build.VERSION.SDK_INT < 23) ? Validator.hasLegacyStorageAccess(context) :
                (!permissionsHandler.isPermissionDeniedForever(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        Validator.hasStorageAccess(context)));
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void storeBitmap(final @NonNull Bitmap bmp,
                                   final @NonNull String relativeFolder,
                                   final @NonNull String filename,
                                   final @NonNull Bitmap.CompressFormat compressFormat,
                                   final @Nullable MediaStorageListener listener)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                ByteArrayInputStream in = null;
                FileOutputStream fos = null;

                try
                {
                    File directory = new File(Environment.getExternalStorageDirectory(),
                            relativeFolder);
                    // mkdirs returns false both when creation fails and when the folder already
                    // exists, so isDirectory tells the two apart and only a missing folder is
                    // reported.
                    if (!directory.mkdirs())
                    {
                        if (!directory.isDirectory())
                        {
                            reportFailure("Picture directory can not be created.");
                            return;
                        }
                    }
                    File filePath = new File(directory, filename);
                    // An existing file or folder is never overwritten; the listener gets a failure
                    // instead.
                    if (filePath.isDirectory() || filePath.exists())
                    {
                        reportFailure("Path already exists.");
                    } else
                    {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Compression at quality 100 into a byte buffer finishes before the target
                        // file is opened.
                        bmp.compress(compressFormat, 100, stream);
                        in = new ByteArrayInputStream(stream.toByteArray());
                        fos = new FileOutputStream(filePath);
                        StreamHelper.copy(in, fos);
                        if (listener != null)
                        {
                            listener.onSuccess(filePath.getPath());
                        }
                    }
                } catch (Exception e)
                {
                    // Exceptions from compressing, opening or copying end here, with their message
                    // appended to the failure text.
                    reportFailure("Bitmap storage has failed. " + e.getMessage());
                } finally
                {
                    StreamHelper.close(in);
                    StreamHelper.close(fos);
                }
            }

            // Without a listener, failures are dropped silently.
            private void reportFailure(String message)
            {
                if (listener != null)
                {
                    listener.onFailure(new NorneRaException(message));
                }
            }
        });
    }

}
