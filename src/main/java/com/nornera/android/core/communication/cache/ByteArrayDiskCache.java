/*
 * Stores byte arrays on disk under string keys; the constructors pass the base directory, file
 * prefix, suffix and expiry to DiskCache. This class only defines how a value is written to and
 * read from the stream it is given, swallowing I/O failures.
 */
package com.nornera.android.core.communication.cache;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.util.StreamHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayDiskCache extends DiskCache<String, byte[]>
{
    public ByteArrayDiskCache(File cacheBase, String cachePrefix, String cacheSufix, long expirationTimeMs)
    {
        super(cacheBase, cachePrefix, cacheSufix, expirationTimeMs);
    }

    /**
     * The default expiry works out as 3 × 86,400,000 ms.
     */
    public ByteArrayDiskCache(File cacheBase, String cachePrefix, String cacheSufix)
    {
        // Entries expire after three days by default
        super(cacheBase, cachePrefix, cacheSufix, 259200000L);
    }

    @Override
    protected void toDisk(String key, byte[] value, OutputStream outputStream)
    {
        try
        {
            // The whole array is written as-is; the stream is not closed here.
            outputStream.write(value);
        }
        catch (IOException e)
        {
            // Failures are only logged in communication debug mode and never rethrown.
            if (Environment.isCommunicationDebug())
                Log.w(TAG, "Writing the key '" + key + "' to the cache has failed", e);
        }
    }

    @Override
    protected byte[] fromDisk(String key, InputStream inputStream)
    {
        // Stays null when reading fails, so callers get null.
        byte[] value = null;

        try
        {
            value = StreamHelper.toByteArray(inputStream);
        }
        catch (IOException e)
        {
            if (Environment.isCommunicationDebug())
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
        }

        return value;
    }
}
