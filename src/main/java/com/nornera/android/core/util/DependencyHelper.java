/*
 * Answers whether a class can be loaded by name and caches each answer, positive or negative, in a
 * concurrent map so later calls skip Class.forName; reset empties the caches.
 */
package com.nornera.android.core.util;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

public final class DependencyHelper
{

    private static final String logTag = Logger.makeTag(DependencyHelper.class);

    @VisibleForTesting
    static ConcurrentHashMap<String, Boolean> availabilityCache = new ConcurrentHashMap<>();

    @VisibleForTesting
    static ConcurrentHashMap<Object, Boolean> availabilityByObject = new ConcurrentHashMap<>();

    public static boolean isClassAvailable(String classPath)
    {
        boolean result = false;

        // Null or blank names return false without being cached.
        if (classPath != null && !classPath.trim().isEmpty())
        {
            if (availabilityCache.containsKey(classPath))
            {
                result = availabilityCache.get(classPath);
            }
            else
            {
                try
                {
                    // Class.forName also initializes the class when found, so its static
                    // initializers run on the first check.
                    Class.forName(classPath);
                    result = true;
                }
                catch (ClassNotFoundException classNotFoundException)
                {
                    // There is no class with such a name in the classpath!
                }
                // Failures are cached too, so a class that becomes loadable later is reported
                // missing until reset.
                availabilityCache.put(classPath, result);
            }
        }

        return result;
    }

    public static void reset()
    {
        availabilityCache.clear();
        availabilityByObject.clear();
    }

}
