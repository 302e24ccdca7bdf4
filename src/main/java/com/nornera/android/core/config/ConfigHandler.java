/*
 * The contract a module implements so that a ConfigManager can fetch its configuration. The
 * manager asks it for the request body, hands it the raw answer bytes, passes on the request
 * overview and reports failures. Its unique name also names the manager's reloader.
 */
package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.data.remote.SerializedData;

/**
 * One module's remote configuration, fetched through a {@link ConfigManager}: the handler makes
 * the request body, takes the answer (parses, stores and reports it to the listener) and is told
 * of failures.
 */
public interface ConfigHandler
{
    /** Fetches the configuration now; false when a fetch is already running. */
    boolean start(RequestListener<ConfigurationModel> listener);

    /** The request body, or null after telling the listener why there is none. */
    SerializedData generateRequestData(Context context, RequestListener<ConfigurationModel> listener);

    /**
     * Gets the answer bytes unparsed. The listener handed in by ConfigManager schedules the next
     * reload when it is told of a finished model, and then forwards to the caller's listener.
     */
    void processReceivedData(Context context, byte[] data, RequestListener<ConfigurationModel> listener);

    /**
     * Receives the overview the request builder is given for this fetch.
     */
    void handleRequestOverview(Context context, RequestOverview requestOverview);

    /**
     * The listener is null when the failure comes from a scheduled reload.
     */
    void onError(Throwable throwable, RequestListener<ConfigurationModel> listener);

    /**
     * Also used in the missing-body error message, and as part of the reloader's preference key,
     * so it must stay stable across runs.
     */
    String getUniqueName();

    void reset();
}
