/*
 * Base for an HTTP request that tracks a load state, exposes its parameters and cache, and turns
 * failures into NorneRaException values. A subclass implements run and reports failures through
 * the two handleError overloads. Both overloads call createException, which prefers a received
 * response over a thrown error. State starts INACTIVE and cancel only sets it to CANCELED, so a
 * subclass must poll isCanceled to stop, as HttpUrlConnectionRequest does between connection
 * steps.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest
{
    //===============================================
    // Constants
    //===============================================

    private static final String TAG = Logger.makeTag(HttpRequest.class.getSimpleName());

    //===============================================
    // Variables
    //===============================================

    protected final HttpRequestParams mParams;
    /**
     * Package-private so same-package subclasses such as HttpUrlConnectionRequest can assign
     * FINISHED at the end of run.
     */
    LoadState state;
    /**
     * May be null, in which case error responses skip JSON parsing and go straight to a generic
     * NetworkException.
     */
    private final ErrorHandlerManager errorHandler;

    //===============================================
    // Constructor
    //===============================================

    HttpRequest(HttpRequestParams params, ErrorHandlerManager errorHandler)
    {
        mParams = params;

        state = LoadState.INACTIVE;

        this.errorHandler = errorHandler;
    }

    //===============================================
    // Methods
    //===============================================

    public void removeCached()
    {
        // Clears only when the cache config is enabled, removing the entry stored under its key.
        if (mParams.getCacheConfig().isEnabled())
        {
            mParams.getCacheConfig().getCacheManager().clear(mParams.getCacheConfig().getKey());
        }
    }

    public void cancel()
    {
        state = LoadState.CANCELED;
    }

    public boolean isFinished()
    {
        return state == LoadState.FINISHED;
    }

    public boolean isRunning()
    {
        return state == LoadState.RUNNING;
    }

    public boolean isCanceled()
    {
        return state == LoadState.CANCELED;
    }

    /**
     * In HttpUrlConnectionRequest this returns null when canceled, and otherwise a response that
     * carries any error instead of throwing it.
     */
    public abstract UrlResponse run();

    /**
     * Empty hook; HttpUrlConnectionRequest overrides it to disconnect and calls it from a finally
     * block in run.
     */
    public void shutdown()
    {

    }

    public HttpRequestParams getParams()
    {
        return mParams;
    }

    //===============================================
    // Getters & Setters
    //===============================================

    public LoadState getState()
    {
        return state;
    }

    //===============================================
    // Error Handling Communication
    //===============================================

    protected NorneRaException handleError(String url, Throwable e)
    {
        return createException(url, null, e);
    }

    protected NorneRaException handleError(String url, UrlResponse response)
    {
        return createException(url, response, null);
    }

    /**
     * Uses exactly one source: the response first, then the throwable, and a generic
     * NetworkException if both are null.
     */
    private NorneRaException createException(String url, UrlResponse response, Throwable e)
    {
        NorneRaException exception;

        // If got a response, build error with response
        if (response != null)
        {
            // Unauthorized replies skip the error handler entirely, so its parsing never sees
            // them.
            if (response.isUnauthorized())
            {
                exception = new UnauthorizedException("Unauthorized: " + response.getStatusCode());
            }
            else
            {
                // Use error handlers when available
                if (errorHandler != null)
                {
                    try
                    {
                        JSONObject json = parseResponseJson(response);

                        if (json != null)
                        {
                            // A null result means the handler did not recognize the body, so the
                            // generic status exception is built below.
                            exception = errorHandler.responseHandler(json);

                            if (exception != null) return exception;
                        }
                    }
                    catch (JSONException | IOException ex)
                    {
                        // A body that claims to be JSON but fails to decode or parse yields an
                        // exception describing that failure, not the HTTP status.
                        return new NetworkException(ex, url);
                    }
                }

                // No error handler produced an exception, so return a generic one
                exception = new NetworkException(response.getStatusMessage(), response.getStatusCode(), url);
            }
        }
        // Got no response, so try to see what happened
        else if (e != null)
        {
            // Timeout
            if ((e instanceof ConnectTimeoutException) || (e instanceof SocketTimeoutException))
            {
                // Checked before IOException because both timeout types are IOException subclasses
                // and would otherwise become plain NetworkExceptions.
                exception = new TimeoutException(NorneRaException.getFormattedMessage(e),
                        url, e);
            }
            else if (e instanceof NetworkUnavailableException)
            {
                // Passed through unchanged rather than wrapped.
                exception = (NetworkException) e;
            }
            // IO exceptions won't have a response
            else if (e instanceof IOException)
            {
                // The url appears only in the message here; this constructor copies a url only
                // from a NetworkException cause, so getUrl returns null.
                exception = new NetworkException(NorneRaException.getFormattedMessage(e) +
                        " at url " + url, e);
            }
            else
            {
                // Any other unhandled case
                exception = new NorneRaUnhandledException(
                        NorneRaException.getFormattedMessage(e), e);
            }
        }
        else
        {
            exception = new NetworkException(
                    "An unexpected flow occurred. No HttpResponse nor error was received");
        }

        return exception;
    }

    private JSONObject parseResponseJson(UrlResponse response) throws IOException, JSONException
    {
        JSONObject json = null;

        // Returns null for an empty body or a non-JSON content type; contains also matches values
        // with a suffix such as "application/json; charset=utf-8".
        if (response.getResponseBytes() != null && response.getResponseBytes().length != 0)
        {
            String contentType = response.getContentType();

            if (contentType != null && contentType.contains("application/json"))
            {
                // The bytes are decoded as UTF-8 whatever charset the response declares.
                String responseString = new String(response.getResponseBytes(), "UTF-8");

                json = new JSONObject(responseString);
            }
        }

        return json;
    }


    //===============================================
    // Log
    //===============================================

    protected void print() throws UnsupportedEncodingException
    {
        Log.d(TAG, "Request " + mParams.getMethod() + " at " + mParams.getUrl());

        Log.d(TAG, "Request Headers: " + mParams.getHeaders());

        if (mParams.getBody() != null)
        {
            // Example: a 12-byte readable body logs "Size: 12bytes, Content:  ..." while an
            // unreadable one logs just "Size: 12".
            Log.d(TAG, "Request Body: " +
                    "Size: " + mParams.getBody().length +
                    (mParams.isBodyReadable() ? "bytes, Content:  " + mParams.getBodyAsString() : ""));
        }
    }
}
