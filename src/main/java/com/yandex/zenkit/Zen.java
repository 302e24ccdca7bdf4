/*
 * Keeps the kit's config and application context in static fields that initialize sets, and passes
 * teaser listeners to the feed controller. isInitialized and checkInitialized look only at the
 * config, so passing a null config to initialize leaves the kit uninitialised.
 */
package com.yandex.zenkit;

import android.content.Context;

import com.yandex.zenkit.config.ZenConfig;

import zen.FeedController;

/**
 * The kit's entry point: holds the config given once per process and the feed controller that
 * loads the feed and the teasers.
 */
public final class Zen {
    private static ZenConfig config;
    private static Context appContext;

    private Zen() {}

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    public static synchronized void initialize(Context context, ZenConfig zenConfig) {
        // The application context is stored rather than the caller's context, so an activity
        // passed in is not held.
        appContext = context.getApplicationContext();
        config = zenConfig;
    }

    public static synchronized void checkInitialized() {
        if (config == null) {
            throw new IllegalStateException("Zen.initialize has not been called");
        }
    }

    /**
     * Unlike initialize, this read is not synchronized. It returns null before initialize has run.
     */
    public static ZenConfig getConfig() {
        return config;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Returns the teasers loaded so far, or null while none are; the listener hears of each new set.
     */
    public static ZenTeasers addTeasersListener(ZenTeasersListener listener) {
        // Throws IllegalStateException before initialize. Removing a listener makes no such check.
        checkInitialized();
        return FeedController.create().addTeasers(listener);
    }

    public static void removeTeasersListener(ZenTeasersListener listener) {
        FeedController.create().removeTeasers(listener);
    }
}
