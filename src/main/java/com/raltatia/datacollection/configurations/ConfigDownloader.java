/*
 * Downloads the configuration JSON with the SDK's shared OkHttp client on an AsyncTask background
 * thread. A successful body is stored through ConfigurationManager.save. A non-success HTTP code
 * or any exception is passed to Exceptions.report. After that, then runs on the main thread in
 * every case, so callers always continue, using whatever configuration is current.
 */
package com.raltatia.datacollection.configurations;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.exceptions.Exceptions;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the configuration and keeps it (ConfigurationManager); then runs the given task, on the
 * main thread, whether or not the download succeeded, so that it works on the last known one.
 */
public class ConfigDownloader extends AsyncTask<Void, Void, Void> {
    private final Exceptions exceptions;
    private final NetworkConfigImpl networkConfig;
    private final Runnable then;

    public ConfigDownloader(Context context, Exceptions exceptions, NetworkConfigImpl networkConfig, Runnable then) {
        // Only the application context is stored, so no Activity is held. It goes into a static,
        // so it is set as soon as any downloader is constructed.
        RaltaTiaNdcSdk.applicationContext = context.getApplicationContext();
        this.exceptions = exceptions;
        this.networkConfig = networkConfig;
        this.then = then;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Request request = new Request.Builder().url(networkConfig.getConfigUrl()).get().build();
        // try-with-resources closes the response, and its body, on every path, including the one
        // where the call throws.
        try (Response response = RaltaTiaNdcSdk.getHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                // save parses before it stores anything. A malformed body throws JSONException,
                // which leaves the current config and the saved copy unchanged and ends up in the
                // catch below.
                ConfigurationManager.save(response.body().string());
            } else {
                exceptions.report("config download: HTTP " + response.code(), null);
            }
        } catch (Exception e) {
            exceptions.report("config download", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // then is optional. A null means the download only refreshes the stored configuration.
        if (then != null) {
            then.run();
        }
    }
}
