/*
 * timeoutMillis is in milliseconds; OptionsProviderImpl passes it straight to the communication
 * layer.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.communication.interfaces.RequestListener;

/**
 * Downloads an ad's media file (a video) to the device; the listener gets the local file's path,
 * on the main thread.
 */
public interface MediaFileLoader
{
    void loadFile(String url, RequestListener<String> listener, long timeoutMillis);
}
