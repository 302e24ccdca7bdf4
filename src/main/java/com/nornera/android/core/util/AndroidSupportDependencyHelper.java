/*
 * Reports once per process whether the support RecyclerView class can be loaded, caching the
 * answer in a static Boolean under the class lock.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.Logger;

public class AndroidSupportDependencyHelper {

    private static final String logTag = Logger.makeTag(AndroidSupportDependencyHelper.class);

    private static Boolean recyclerViewAvailableCache = null;

    public static synchronized boolean isRecyclerViewAvailable() {
        if (recyclerViewAvailableCache == null) {
            try {
                Class<?> recyclerViewClass = Class.forName("android.support.v7.widget.RecyclerView");

                // Class.forName never returns null, so finding the class always caches true; only
                // ClassNotFoundException caches false.
                recyclerViewAvailableCache = recyclerViewClass != null;

            } catch (ClassNotFoundException classNotFoundException) {
                recyclerViewAvailableCache = false;
            }
        }

        return recyclerViewAvailableCache;
    }

}
