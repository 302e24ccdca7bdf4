package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.HttpUrlConnectionResponse;
import com.nornera.android.core.communication.responses.ResponseData;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.OperationTimer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * HttpURLConnection implementation: serves from cache when possible, otherwise performs the call,
 * and always returns a response, carrying an exception on failure, or null when canceled.
 */
public class HttpUrlConnectionRequest extends HttpRequest
{
    //===============================================
    // Constants
    //===============================================

    private static final String TAG = Logger.makeTag(HttpUrlConnectionRequest.class.getSimpleName());

    //===============================================
    // Variables
    //===============================================

    private HttpURLConnection connection;

    //===============================================
    // Constructor
    //===============================================

    public HttpUrlConnectionRequest(HttpRequestParams params, ErrorHandlerManager errorHandlers)
    {
        super(params, errorHandlers);
    }

    //===============================================
    // Methods
    //===============================================

    @Override
    public UrlResponse run()
    {
        HttpUrlConnectionResponse response = null;

        try
        {
            // Canceling before start skips everything; the finally block still runs shutdown.
            if (isCanceled()) return null;

            // The url must be built before the cache lookup and the network call, both of which
            // use it.
            mParams.buildUrl();

            if (mParams.isCacheEnabled())
            {
                response = getCachedResponse();
            }

            // Proceed to network request if there is no cached response
            if (response == null)
            {
                // Url already resolved with parameters
                String url = mParams.getUrl();

                // Check for network availability
                NetworkAccessTools.validateNetworkAvailable(mParams.getContext());

                //----

                // Create connection
                String method = mParams.getMethod();

                // Timeouts are 15000 ms each, so a stalled connect or read fails within 15 seconds
                // and maps to TimeoutException.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                // Redirects are followed by the connection itself; the requested url is still what
                // gets recorded.
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod(method);

                //Set headers, if any
                for (Map.Entry<String, String> entry : mParams.getHeaders().entrySet())
                {
                    // Headers must be set before the body is written, since writing the output
                    // stream starts the request.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                //Set body, if any
                byte[] body = mParams.getBody();

                if (body != null)
                {
                    // Compress if indicated
                    if (mParams.getHeaders().containsKey("Content-Encoding") &&
                            mParams.getHeaders().get("Content-Encoding")
                                    .equals("gzip"))
                    {
                        // The body is gzipped only when the Content-Encoding header is exactly
                        // "gzip"; the header itself is sent unchanged.
                        body = HttpUtils.gzip(body);
                    }

                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body);
                }

                if (Environment.isCommunicationDebug()) print();

                //----

                OperationTimer operationTimer = new OperationTimer();

                // Cancellation is checked around each blocking step so a canceled request stops as
                // early as possible.
                if (isCanceled()) return null;

                connection.connect();

                if (isCanceled()) return null;

                response = readResponse(connection);

                if (isCanceled()) return null;

                response.setRequestedUrl(url);

                if (!response.isSuccessful())
                {
                    // Non-success responses are still returned, with the error attached rather
                    // than thrown.
                    response.setErrorReceived(handleError(url, response));
                }
                // Cache the response if it was successful and cache has been enabled for this request
                else if (mParams.isResponseCacheable() && !mParams.shouldStoreData())
                {
                    // Stored-data responses are already written to the cache while reading, so
                    // only in-memory bodies are cached here.
                    cacheResponse(connection, response.getResponseBytes());
                }

                if (Environment.isCommunicationDebug())
                {
                    Log.d(TAG, "Request at " + mParams.getUrl() + " finished in " +
                            operationTimer.getDuration() + " milliseconds.");

                    response.print();
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure, including network unavailable or a canceled cache write, becomes a
            // response carrying the exception.
            NorneRaException exception = handleError(mParams.getUrl(), t);

            response = new HttpUrlConnectionResponse(exception);
        }
        finally
        {
            // Make sure the connection is properly closed

            shutdown();
        }

        //----

        // Update request state
        if (isCanceled())
        {
            // The request was canceled so it is a finished and there's no need maintain response
            state = LoadState.FINISHED;
            // A canceled request returns null even if a response or error was produced.
            response = null;
        }
        else
        {
            // The request finished with a response (success or error)
            state = LoadState.FINISHED;
        }

        return response;
    }

    private HttpUrlConnectionResponse readResponse(HttpURLConnection connection) throws IOException
    {
        // Created empty and filled in step by step; the body is read last because its stream
        // depends on the status.
        HttpUrlConnectionResponse response = new HttpUrlConnectionResponse((ResponseData) null);

        // Read headers
        response.setHeaders(connection.getHeaderFields());

        // Set content type
        String contentType = connection.getContentType();

        if (contentType != null)
        {
            // Ignore charset
            response.setContentType(contentType.split(";")[0].trim());
        }

        // Read status code and message
        try
        {
            response.setStatusCode(connection.getResponseCode());
            response.setStatusMessage(connection.getResponseMessage());
        }
        catch (IOException e)
        {
            // Catch some "No authentication challenges found" and interpret as Unauthorized
            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
            {
                // The platform throws this when a 401 lacks an authentication challenge header;
                // mapping it to 401 keeps the unauthorized path.
                response.setStatusCode(401);
                response.setStatusMessage("Unauthorized");
            }
            else
            {
                throw e;
            }
        }

        // Read body
        response.setResponseData(readResponseData(response, connection));

        return response;
    }

    private ResponseData readResponseData(HttpUrlConnectionResponse response, HttpURLConnection connection)
            throws IOException
    {
        // Read either error or success stream
        InputStream inputStream;

        // Error statuses use the error stream, which can be null; readStream treats that as an
        // empty body.
        if (response.isSuccessful())
        {
            inputStream = connection.getInputStream();
        }
        else
        {
            inputStream = connection.getErrorStream();
        }

        // Decide whether data should be cached or read as byte[]
        if (response.isSuccessful() && mParams.shouldStoreData())
        {
            // Only successful responses go to file storage; errors are always read into memory.
            return cacheStream(inputStream);
        }
        else
        {
            return readStream(inputStream);
        }
    }

    /**
     * A canceled read stops early and keeps the partial bytes read so far.
     */
    private ResponseData readStream(InputStream stream) throws IOException
    {
        ResponseData responseData = new ResponseData();

        // Some responses have no body stream
        if (stream != null)
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try
            {
                byte[] buffer = new byte[4096];
                int n;

                while (!isCanceled() && -1 != (n = (stream.read(buffer))))
                {
                    output.write(buffer, 0, n);
                }

                byte[] bytes = output.toByteArray();

                responseData.setBytes(bytes);
                responseData.setResponseSize(bytes.length);
            }
            finally
            {
                stream.close();
            }

        }

        return responseData;
    }

    /**
     * Streams the body to a temp file keyed by the cache key; the response bytes become the final
     * file's absolute path in UTF-8.
     */
    private ResponseData cacheStream(InputStream stream) throws IOException
    {
        ResponseData responseData = new ResponseData();

        // Get the CacheManager references. One temp file is used per response stream,
        // identified by the cache key
        CacheManager cacheManager = mParams.getCacheConfig().getCacheManager();
        String url = mParams.getCacheConfig().getKey();
        File tempFile = cacheManager.getTempFile(url);

        // An old temp file is removed first so createNewFile can succeed.
        if (tempFile.exists()) tempFile.delete();

        FileOutputStream output = null;

        // Proceed only if the temporary file was successfully created
        if (tempFile.createNewFile() && stream != null)
        {
            // Open the selected file
            output = new FileOutputStream(tempFile);

            try
            {
                // Read stream
                int n;
                byte[] buffer = new byte[4096];

                while (!isCanceled() && -1 != (n = (stream.read(buffer))))
                {
                    output.write(buffer, 0, n);
                    // Count the read bytes
                    responseData.setResponseSize(responseData.getResponseSize() + n);
                }

                // Check if the request wasn't canceled. If not, mark the file as complete
                if (!isCanceled())
                {
                    // Marked complete only when the whole stream was read; a canceled download is
                    // not marked.
                    cacheManager.setTempFileCompleted(url);
                }
            }
            finally
            {
                // This temporary file is no longer used
                if (tempFile.exists()) tempFile.delete();

                // Make sure the stream is closed
                output.close();
                stream.close();
            }

            // Retrieve the persisted file
            File file = cacheManager.getFile(url);

            cacheManager.put(file);

            // Return the persisted file name as response data bytes
            responseData.setBytes(file.getAbsolutePath().getBytes("UTF-8"));
        }
        else
        {
            // A failed file creation or a missing stream cancels the request, so run returns null
            // instead of an error response.
            cancel();
            throw new IOException();
        }

        return responseData;
    }

    @Override
    public void shutdown()
    {
        super.shutdown();

        if (connection != null)
        {
            // Disconnecting releases the connection whether the request succeeded, failed or was
            // canceled.
            connection.disconnect();
        }
    }

    //===============================================
    // Cache
    //===============================================

    private HttpUrlConnectionResponse getCachedResponse() throws IOException
    {
        HttpUrlConnectionResponse response = null;

        CacheConfig cacheConfig = mParams.getCacheConfig();
        CacheManager cacheManager = cacheConfig.getCacheManager();

        if (cacheManager.isCached(cacheConfig.getKey()))
        {
            byte[] data;

            // Depending on the storeData param the byte[] returned can represent the cached response or
            // a persisted file path
            if (mParams.shouldStoreData())
            {
                // For stored data the cached value is the file path in UTF-8, matching what
                // cacheStream returns.
                data = cacheManager.getFilePath(cacheConfig.getKey()).getBytes("UTF-8");
            }
            else
            {
                // Get the cached data and create the response with it
                data = cacheManager.get(cacheConfig.getKey());
            }

            if (Environment.isCommunicationDebug())
            {
                Log.d(TAG, "Request at " + mParams.getUrl() + " finished with cached value");
            }

            // Marked as coming from cache, with the size left at 0.
            ResponseData responseData = new ResponseData(data, 0, true);

            response = new HttpUrlConnectionResponse(responseData);
        }

        return response;
    }

    /**
     * The server's Cache-Control is honored case-insensitively; "no-cache" or "no-store" anywhere
     * in it skips caching.
     */
    private void cacheResponse(HttpURLConnection connection, byte[] response)
    {
        // If the Cache-Control header was sent with "no-cache" and/or "no-store", we should not cache
        String cacheControl = connection.getHeaderField("Cache-Control");

        if (cacheControl != null)
        {
            cacheControl = cacheControl.toLowerCase(Locale.US);

            if (cacheControl.contains("no-cache") || cacheControl.contains(
                    "no-store")) return;
        }

        if (Environment.isCommunicationDebug())
        {
            Log.d(TAG, "Caching response for url " + mParams.getUrl());
        }

        mParams.getCacheConfig().getCacheManager().put(mParams.getCacheConfig().getKey(), response);
    }
}
