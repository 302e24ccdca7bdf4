/*
 * Stores values as files in one folder, with the reading and writing of each value left to the
 * subclass through toDisk and fromDisk. A key's file name comes from the hash of its string form.
 * An expired entry is deleted on the next contains or get. A failed write removes its partial
 * file, and a failed read returns null.
 */
package com.nornera.android.core.communication.cache;

import com.nornera.android.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Values kept as files "prefix + key hash + suffix" in one folder; an entry older than the
 * expiration time reads as missing and is deleted.
 */
public abstract class DiskCache<K, V>
{
    protected static final String TAG = Logger.makeTag(DiskCache.class);

    private final File folder;

    private final String prefix;

    private final String suffix;

    private final long expirationTimeMs;

    public DiskCache(File cacheBase, String cachePrefix, String cacheSufix, long expirationTimeMs)
    {
        this.folder = cacheBase;
        this.prefix = cachePrefix;
        this.suffix = cacheSufix;
        this.expirationTimeMs = expirationTimeMs;
        // Creates the folder up front so that put's FileOutputStream finds it; a folder that
        // already exists is left as it is.
        folder.mkdirs();
    }

    protected abstract void toDisk(K key, V value, OutputStream outputStream);

    protected abstract V fromDisk(K key, InputStream inputStream);

    public File getFile(K key)
    {
        // Uses String.valueOf, so a null key maps to the name for "null". For example, "abc" has
        // hash 96354, which is hex "17862", giving prefix + "17862" + suffix; a negative hash
        // gives eight hex digits.
        return new File(folder, prefix + Integer.toHexString(String.valueOf(key).hashCode()) + suffix);
    }

    public boolean contains(K key)
    {
        File file = getFile(key);
        // Age is measured from lastModified, so rewriting an entry makes it fresh again; an
        // expiration of zero or less never expires anything. For example, with 60000 ms an entry
        // written 90000 ms ago is deleted here and reads as missing.
        if (file.exists() && expirationTimeMs > 0 && System.currentTimeMillis() - file.lastModified() > expirationTimeMs)
        {
            file.delete();
        }
        return file.exists();
    }

    public V get(K key)
    {
        // Going through contains first means an expired entry is deleted rather than read.
        if (!contains(key))
        {
            return null;
        }
        try (InputStream in = new FileInputStream(getFile(key)))
        {
            return fromDisk(key, in);
        }
        catch (IOException e)
        {
            // A read failure looks the same to the caller as a missing entry.
            return null;
        }
    }

    public void put(K key, V value)
    {
        // FileOutputStream truncates any earlier value under the same file name.
        try (OutputStream out = new FileOutputStream(getFile(key)))
        {
            toDisk(key, value, out);
        }
        catch (IOException e)
        {
            // Deleting the partial file keeps a half-written value from being read back later.
            getFile(key).delete();
        }
    }

    public void remove(K key)
    {
        getFile(key).delete();
    }
}
