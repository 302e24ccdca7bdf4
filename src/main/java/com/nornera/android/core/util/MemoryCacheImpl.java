/*
 * Keeps bitmaps in an LRU cache bounded by bytes and empties it after a spell without use. get and
 * put stamp the last access time. The first put after creation, or after an idle cleanup,
 * schedules a check on a background message thread. That check clears the cache once more than two
 * minutes pass without access, and otherwise checks again later. If construction throws, the cache
 * stays null and get returns null.
 */
package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Class implementation for {@link MemoryCache}. Decides how to store bitmaps in memory storage.
 * </p>
 */
public class MemoryCacheImpl
        implements MemoryCache
{

    /**
     * {@link String} representing the log tag.
     */
    private static final String logTag = Logger.makeTag(MemoryCache.class);

    /**
     * Percentage of the app memory class used as the cache budget. It is static and read only
     * while a cache is built, so a change affects only caches created afterwards.
     */
    private static int maxMemorySize = 7;

    private LruCache<String, Bitmap> cache;

    private MessageHandler handler;

    /**
     * True while a cleanup check is pending, so concurrent puts schedule at most one.
     */
    private AtomicBoolean cleanupScheduled;

    private Long lastAccessTime;

    public MemoryCacheImpl(Context context)
    {
        try
        {
            this.cache = new BitmapLruCache(context);
            cleanupScheduled = new AtomicBoolean();
            handler = new MessageHandler("InLocoMemoryCache");
        } catch (Throwable t)
        {
            // The cache stays unavailable.
        }
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap>
    {

        BitmapLruCache(Context context)
        {
            super(computeMaxSize(context));
        }

        /**
         * Entries are sized by byte count, which makes the max size given to super a byte budget.
         */
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return byteCountOf(key, bitmap);
        }

        protected int byteCountOf(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount();
        }

        private static int computeMaxSize(Context context)
        {
            int maxBytesAvailable = 1024 * 1024 * 10; // By default max size is 10MB

            if (context != null)
            {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Apps with the large heap flag use the large memory class as their base.
                int largeHeapFlag = context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP;
                // memory allocated for the app (if available)
                int memoryClass = activityManager.getMemoryClass();
                if(largeHeapFlag != 0){
                    // if it is a large heap app with enough memory available, we can reserve more space for our in-memory cache.
                    memoryClass = activityManager.getLargeMemoryClass();
                }
                long memoryClassBytes = memoryClass * 1024L * 1024L; // convert from megabytes to bytes
                // this will reserve the lowest of maxBytesAvailable (10MB) and (memoryClass*percentage).
                int maxBytesToUse = (int)(memoryClassBytes*maxMemorySize / 100.0);
                // With a 128 MB class at 7 percent the budget is 9,395,240 bytes, under the 10 MB
                // cap. A 192 MB class gives about 14 MB, so the 10 MB cap wins.
                maxBytesAvailable = Math.min(maxBytesToUse, maxBytesAvailable);
            }

            return maxBytesAvailable;
        }
    }

    @Override
    public Bitmap put(String key, Bitmap bitmap)
    {
        // The timestamp is set before scheduling, so a check posted by put never finds it null.
        lastAccessTime = SystemClock.elapsedRealtime();
        if (cleanupScheduled.compareAndSet(false, true))
        {
            scheduleCleanup();
        }
        return cache != null ? cache.put(key, bitmap) : null;
    }

    @Override
    public Bitmap get(String key)
    {
        lastAccessTime = SystemClock.elapsedRealtime();
        return cache != null ? cache.get(key) : null;
    }

    /**
     * start() does nothing when the thread already runs, so rescheduling after a cleanup reuses
     * the same thread.
     */
    private void scheduleCleanup()
    {
        // The handler only accepts posts once started.
        handler.start();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (lastAccessTime != null)
                {
                    Long now = SystemClock.elapsedRealtime();
                    Long timeSinceLastAccess = now - lastAccessTime;
                    long twoMinutes = 2L * 60L * 1000L;
                    boolean shouldCleanup = twoMinutes < timeSinceLastAccess;
                    // When idle longer than two minutes, this flips the flag from true to false
                    // and clears, so the next put schedules anew. When the cache was used
                    // recently, expecting false fails against the set flag and the check is
                    // reposted four minutes later. For example, with a first check at minute 4 and
                    // the last access at minute 3, the check reposts; by minute 8 the cache has
                    // been idle five minutes and is cleared.
                    if (cleanupScheduled.compareAndSet(shouldCleanup, false))
                    {
                        clear();
                    } else
                    {
                        long fourMinutes = 2L * twoMinutes;
                        handler.postDelayed(this, fourMinutes, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }, 4L * 60L * 1000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void clear()
    {
        cache.evictAll();
    }

    @Override
    public void setMaxMemorySize(int maxMemorySize)
    {
        MemoryCacheImpl.maxMemorySize = maxMemorySize;
    }
}
