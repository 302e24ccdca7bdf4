/*
 * Asks the platform media scanner to index one file and reports the result to an optional
 * listener. scan() builds a MediaScannerConnection whose client starts scanning the stored path
 * once connected, then disconnects and notifies the listener when the scan completes. Each
 * instance holds at most one connection.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

public class MediaScanner
{

    @VisibleForTesting protected final Context mContext;

    @VisibleForTesting final String path;

    @VisibleForTesting final String mimeType;

    private MediaScannerConnection connection;

    public interface OnMediaScanListener
    {
        void onMediaScanned(String uri);

        void onFailure();
    }

    public MediaScanner(@NonNull Context context, @NonNull String path)
    {
        this(context, path, null);
    }

    /**
     * A null mime type is passed to scanFile as is, and the public constructor always passes null.
     */
    MediaScanner(@NonNull Context context, @NonNull String path, @Nullable String mimeType)
    {
        this.mContext = context;
        this.path = path;
        this.mimeType = mimeType;
    }

    /**
     * Returns true only on the first call. The connection field is never reset, so later calls do
     * nothing, return false and never call their listener.
     */
    public boolean scan(@Nullable OnMediaScanListener listener)
    {
        boolean result = false;
        if (connection == null)
        {
            connection = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient()
            {
                @Override
                public void onMediaScannerConnected()
                {
                    connection.scanFile(path, mimeType);
                }

                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    // The connection is released before the listener runs. A null uri counts as
                    // failure; otherwise the listener gets the file path, not the uri.
                    connection.disconnect();
                    if (listener != null)
                    {
                        if (uri == null)
                        {
                            listener.onFailure();
                        } else
                        {
                            listener.onMediaScanned(path);
                        }
                    }
                }
            });
            connection.connect();
            result = true;
        }
        return result;
    }

}
