/*
 * Keeps a process-wide registry that maps string keys to dependency bundles, behind static
 * register, clear and get methods. A single lazily created instance holds a HashMap. The instance
 * methods that touch the map are synchronized on that instance. Callers register a bundle under a
 * key before they fetch it; an unknown key returns null.
 */
package com.nornera.android.core.provider;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DependencyProvider
{
    private static final String logTag = Logger.makeTag(DependencyProvider.class);

    private static AtomicReference<DependencyProvider> instance = new AtomicReference<>();

    private HashMap<String, DependencyBundle> bundles;

    private DependencyProvider()
    {
        bundles = new HashMap<String, DependencyBundle>();
    }

    /**
     * Lazy creation without a lock. If two threads both see null, both build a provider, but
     * compareAndSet lets only the first one in, and both then re-read and return that same winner.
     */
    private static DependencyProvider getInstance()
    {
        DependencyProvider result = instance.get();
        if (result == null)
        {
            instance.compareAndSet(null, new DependencyProvider());
            result = instance.get();
        }

        return result;
    }

    public static void registerDependencyBundle(String key, DependencyBundle dependencyBundle)
    {
        getInstance().addBundle(key, dependencyBundle);
    }

    /**
     * The first bundle registered for a key wins. A later call with the same key only logs and
     * leaves the existing bundle in place.
     */
    private synchronized void addBundle(String key, DependencyBundle bundle)
    {
        if (!bundles.containsKey(key))
        {
            bundles.put(key, bundle);
        }
        else
        {
            Logger.i(logTag,"DependencyProvider already contains a service for key " +
                                                     key);
        }
    }


    public static void clearDependencyBundle(String key)
    {
        getInstance().removeBundle(key);
    }

    /**
     * Removing a key that is not present does nothing.
     */
    private synchronized void removeBundle(String key)
    {
        if (bundles.containsKey(key))
        {
            bundles.remove(key);
        }
    }

    /**
     * The cast to T is unchecked, so asking for the wrong bundle type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public static synchronized <T extends DependencyBundle> T getDependencyBundle(String key)
    {
        return (T) getInstance().lookupBundle(key);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends DependencyBundle> T lookupBundle(String key)
    {
        DependencyBundle result = null;
        try
        {
            result = bundles.get(key);
        }
        catch (NullPointerException | ClassCastException e)
        {
            Logger.e(logTag, e.getMessage(), e);
        }

        return (T) result;
    }


    /**
     * Clears the instance. It is used only in tests, for this reason the annotation below
     * limits the access to it
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void reset()
    {
        instance.set(null);
    }

}
