/*
 * The callback a Reloader calls when a reload is due; onError receives anything that
 * onTimeToReload throws.
 */
package com.nornera.android.core.config;

/**
 * Told by a {@link Reloader} when it is time to reload, and of a failure of that call.
 */
public interface ReloaderListener
{
    void onTimeToReload();

    void onError(Throwable throwable);
}
