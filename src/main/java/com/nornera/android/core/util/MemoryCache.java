package com.nornera.android.core.util;

import android.graphics.Bitmap;

/**
 * <p>
 * Defines a contract for memory caching of a limited number of bitmaps.
 * </p>
 */
public interface MemoryCache
{

    /**
     * Returns the {@link Bitmap} stored in cache under a certain key.
     *
     * @param key
     *         the key under which the {@link Bitmap} is stored in the cache
     * @return the {@link Bitmap} stored in cache
     */
    Bitmap get(String key);

    /**
     * Stores a {@link Bitmap} in cache under a certain key.
     *
     * @param key
     *         the key to store the {@link Bitmap}
     * @param bitmap
     *         the {@link Bitmap} to be stored
     * @return the {@link Bitmap} previously stored in cache under the key
     */
    Bitmap put(String key, Bitmap bitmap);

    /**
     * Clears all the {@link Bitmap} from the memory cache.
     */
    void clear();

    /**
     * Set max memory size for bitmap cache. This value is a percentage of maximum available app
     * memory.
     * @param maxMemorySize maximum memory size of cache as percentage of available app memory
     */
    void setMaxMemorySize(int maxMemorySize);

}
