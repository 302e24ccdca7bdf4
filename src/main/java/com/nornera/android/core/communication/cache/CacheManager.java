/*
 * Wraps a ByteArrayDiskCache kept in a "nornera" folder under the app's cache directory, with one
 * process-wide instance. Byte arrays are read and written whole by key. A streamed body is written
 * to getTempFile(key), and setTempFileCompleted renames it onto getFile(key), so the entry appears
 * only once it is complete.
 */
package com.nornera.android.core.communication.cache;

import android.content.Context;

import java.io.File;

/**
 * The SDK's response cache in the app's cache folder: answers are kept as files under their cache
 * key. A body streamed to disk goes to a temporary file that becomes the entry once complete.
 */
public class CacheManager
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CacheManager instance;

    private final ByteArrayDiskCache cache;

    public CacheManager(File folder)
    {
        cache = new ByteArrayDiskCache(folder, "nornera_", ".cache");
    }

    /**
     * Synchronized so that two threads calling at once cannot build two managers over the same
     * folder; later calls ignore their context.
     */
    public static synchronized CacheManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CacheManager(new File(context.getCacheDir(), "nornera"));
        }
        return instance;
    }

    public boolean isCached(String key)
    {
        return cache.contains(key);
    }

    public byte[] get(String key)
    {
        return cache.get(key);
    }

    public void put(String key, byte[] data)
    {
        cache.put(key, data);
    }

    /** Takes in a file already written to its place (see getFile). */
    public void put(File file)
    {
        // Nothing is copied or moved here: the file must already sit at getFile(key), and this
        // only refreshes its modification time.
        file.setLastModified(System.currentTimeMillis());
    }

    public File getFile(String key)
    {
        return cache.getFile(key);
    }

    public String getFilePath(String key)
    {
        return getFile(key).getAbsolutePath();
    }

    public File getTempFile(String key)
    {
        // The temporary path is the entry's own path plus ".tmp", so a half-written body is never
        // found at getFile(key).
        return new File(getFilePath(key) + ".tmp");
    }

    /** The finished temporary file becomes the entry. */
    public void setTempFileCompleted(String key)
    {
        // Renaming inside the same folder moves the finished body onto the entry's name in one
        // step.
        getTempFile(key).renameTo(getFile(key));
    }

    public void clear(String key)
    {
        cache.remove(key);
    }
}
