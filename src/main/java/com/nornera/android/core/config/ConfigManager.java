/*
 * Runs one configuration fetch at a time for a single ConfigHandler. start posts the handler's
 * body to the given endpoint and keeps the answer as raw bytes. Those bytes go to the handler, and
 * when it reports a finished model, scheduleReload sets up or keeps a CyclicReloader at the
 * model's interval. When the reloader fires, it calls start again with the remembered endpoint and
 * no listener. The running flag is shared between start and the two request callbacks.
 */
package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.data.remote.SerializedData;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches a module's configuration from its endpoint for its {@link ConfigHandler}: the handler's
 * request body is posted as JSON, the answer goes to processReceivedData and a failure to onError.
 * After each answer the configuration is fetched again when its self-update interval has passed,
 * through a {@link CyclicReloader} named after the handler.
 */
public class ConfigManager implements ReloaderListener
{
    private final Context context;

    private final ErrorHandlerManager errorHandlerManager;

    private final ConfigHandler handler;

    /**
     * Set by start and cleared in both request callbacks, so a second start returns false until
     * the first answer or failure arrives.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Remembered so that onTimeToReload can fetch again without the original caller.
     */
    private RestfulMethod method;

    private Reloader reloader;

    /**
     * The interval the current reloader was built with, compared against each new model's
     * interval.
     */
    private long reloadInterval;

    public ConfigManager(Context context, ErrorHandlerManager errorHandlerManager, ConfigHandler handler)
    {
        this.context = context;
        this.errorHandlerManager = errorHandlerManager;
        this.handler = handler;
    }

    /**
     * Fetches the configuration from the endpoint now; false, with nothing sent, while an earlier
     * fetch is still running.
     */
    public boolean start(final Context context, RestfulMethod method, final ConfigHandler handler,
                         final RequestListener<ConfigurationModel> listener)
    {
        // The compare-and-set lets only one of several concurrent callers through.
        if (!running.compareAndSet(false, true))
        {
            return false;
        }
        this.method = method;
        // A final copy that the anonymous builder can capture.
        final RestfulMethod endpoint = method;
        Communication.executeAsync(new SimpleHttpRequestBuilder<byte[]>(errorHandlerManager)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                // The body is made when the builder runs. A handler returning null has already
                // told the listener, and the exception thrown here names the handler.
                SerializedData data = handler.generateRequestData(context, listener);
                if (data == null)
                {
                    throw new NorneRaException("No configuration request for " + handler.getUniqueName());
                }
                HttpRequestParams params = new HttpRequestParams(context, endpoint);
                // Sends with JSON headers and the handler's serialized bytes as the body.
                params.setHeaders(HttpUtils.getHeaderGroupForJson());
                params.setBody(data.getData());
                return params;
            }

            @Override
            public byte[] convert(byte[] data)
            {
                // The bytes pass through unchanged; the handler does the parsing in
                // processReceivedData.
                return data;
            }

            @Override
            public void handleRequestOverview(RequestOverview requestOverview)
            {
                handler.handleRequestOverview(context, requestOverview);
            }
        }, new RequestListener<byte[]>()
        {
            @Override
            public void onRequestFinished(byte[] data)
            {
                // The flag is cleared before the handler parses, so a new fetch may start while
                // this answer is still being processed.
                running.set(false);
                handler.processReceivedData(context, data, new RequestListener<ConfigurationModel>()
                {
                    @Override
                    public void onRequestFinished(ConfigurationModel model)
                    {
                        // The reload is scheduled before the caller hears of the model, so the
                        // schedule is in place by the time the listener runs.
                        scheduleReload(model);
                        if (listener != null)
                        {
                            listener.onRequestFinished(model);
                        }
                    }

                    @Override
                    public void onRequestFailed(NorneRaException error)
                    {
                        // A failure in processing schedules no reload, so the timer keeps its
                        // earlier state.
                        if (listener != null)
                        {
                            listener.onRequestFailed(error);
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                running.set(false);
                handler.onError(error, listener);
            }
        });
        return true;
    }

    /**
     * Synchronized because it is called from request callbacks while reset may run on another
     * thread.
     */
    private synchronized void scheduleReload(ConfigurationModel model)
    {
        // A null model falls back to 12 hours.
        long interval = model != null ? model.getSelfUpdateInterval() : ConfigurationModel.DEFAULT_SELF_UPDATE_TIME;
        // The reloader is rebuilt only when there is none or the interval changed. Two answers of
        // 12 hours keep one reloader; an answer of 6 hours finishes it and starts a new one under
        // the same name, whose stored last-reload time carries over.
        if (reloader == null || interval != reloadInterval)
        {
            if (reloader != null)
            {
                reloader.finish();
            }
            reloadInterval = interval;
            reloader = new CyclicReloader(context, interval, handler.getUniqueName() + "ConfigManager", this);
            reloader.start();
        }
    }

    @Override
    public void onTimeToReload()
    {
        if (method != null)
        {
            // No listener is given, so reloaded answers reach only the handler.
            start(context, method, handler, null);
        }
    }

    @Override
    public void onError(Throwable throwable)
    {
        // Failures thrown from a reload go to the handler, with no listener.
        handler.onError(throwable, null);
    }

    /** Stops the reloads; a fetch that is running still ends. */
    public synchronized void reset()
    {
        if (reloader != null)
        {
            // With the reloader cleared, the next answer's scheduleReload creates a fresh one.
            reloader.finish();
            reloader = null;
        }
    }
}
