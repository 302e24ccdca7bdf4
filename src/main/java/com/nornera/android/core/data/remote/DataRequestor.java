/*
 * Sends one serialized payload to a remote service and reports the outcome to a listener. Each
 * call builds a one-off HTTP request builder whose params carry the payload bytes as the body and
 * headers chosen from the payload's serialization and compression tags. Communication.executeSync
 * then runs the request on the calling thread, and the response bytes or a NorneRaException go to
 * the listener. The context is handed to AppContext in the constructor and read back from there
 * when building params and when passing on request overviews.
 */
package com.nornera.android.core.data.remote;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import java.util.HashMap;

/**
 * Concrete implementation of {@link Requestor}. This class simply adds the data to the body,
 * adds "Content-Type" to the headers and tries to send as a job to the builder.
 */

public class DataRequestor
        implements Requestor<byte[]>
{
    /**
     * Tag for logging purposes.
     */
    private static final String logTag = Logger.makeTag(DataRequestor.class);

    /**
     * Error class for error handling
     */
    private final ErrorHandlerManager errorHandlerManager;

    /**
     * Listener to be notified about the {@link RequestOverview}s
     */
    private final RequestOverviewListener requestOverviewListener;

    /**
     * Constructor
     *
     * @param context             {@link Context}
     * @param errorHandlerManager {@link ErrorHandlerManager}
     */
    public DataRequestor(Context context, ErrorHandlerManager errorHandlerManager)
    {
        // The context is not kept in a field; build and handleRequestOverview get it back through
        // AppContext.get.
        AppContext.set(context);
        this.errorHandlerManager = errorHandlerManager;
        // With no overview listener, handleRequestOverview drops every overview it receives.
        requestOverviewListener = null;
    }

    /**
     * Constructor
     *
     * @param context                 {@link Context}
     * @param errorHandlerManager     {@link ErrorHandlerManager}
     * @param requestOverviewListener {@link RequestOverviewListener}
     */
    public DataRequestor(Context context, ErrorHandlerManager errorHandlerManager,
                         RequestOverviewListener requestOverviewListener)
    {
        AppContext.set(context);
        this.errorHandlerManager = errorHandlerManager;
        this.requestOverviewListener = requestOverviewListener;
    }

    @Override
    public void sendRequestWithData(final SerializedData data, final RestfulMethod service, final RequestListener<byte[]> requestListener)
    {
        // A new builder is made on every call, so the service, payload and listener captured here
        // belong to this request only.
        final SimpleHttpRequestBuilder<byte[]> requestBuilder = new SimpleHttpRequestBuilder<byte[]>(errorHandlerManager)
        {
            @Override
            public byte[] convert(byte[] data)
                    throws Throwable
            {
                // The response body reaches the listener unchanged, because toBytes returns its
                // argument as is.
                return toBytes(data);
            }

            @Override
            public HttpRequestParams build()
                    throws Throwable
            {
                HttpRequestParams params = new HttpRequestParams(AppContext.get(), service);
                // The bytes are sent exactly as the processor produced them; nothing is compressed
                // here, and the compression tag only selects headers.
                params.setBody(data.getData());

                HashMap<String, String> headers = new HashMap<>();
                // Both the JSON and PROTOBUF tags get the JSON content type, while NONE and OTHER
                // leave Content-Type unset; for example, JSONProcessor output (JSON, no
                // compression) gets exactly one header.
                if (data.getSerializationType() == SerializedData.SERIALIZATION_TYPE_JSON
                        || data.getSerializationType() == SerializedData.SERIALIZATION_TYPE_PROTOBUF)
                {
                    headers.put("Content-Type", "application/json");
                }
                if (data.getCompressionType() == SerializedData.COMPRESSION_TYPE_GZIP)
                {
                    // Only the GZIP tag adds the gzip header group; COMPRESSION_TYPE_NONE adds
                    // nothing.
                    headers.putAll(HttpUtils.getHeaderGroupForGzip());
                }

                params.setHeaders(headers);

                return params;
            }

            public byte[] toBytes(byte[] data)
                    throws Throwable
            {
                return data;
            }

            @Override
            public void handleRequestOverview(RequestOverview requestOverview)
            {
                if (requestOverviewListener != null)
                {
                    requestOverviewListener.handleRequestOverview(AppContext.get(), requestOverview);
                }
            }
        };

        try
        {
            // This blocks until the request completes, and the listener is then called on the same
            // thread.
            byte[] byteResult = Communication.executeSync(requestBuilder);
            requestListener.onRequestFinished(byteResult);
        }
        catch (NorneRaException ex)
        {
            // Only NorneRaException reaches the listener here; any other throwable propagates
            // to the caller.
            requestListener.onRequestFailed(ex);
        }
    }
}
