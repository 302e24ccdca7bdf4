package com.nornera.android.core.communication;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.builders.BaseAuthenticationRequestBuilder;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.HttpClientFactory;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * This class provides static methods for Http requests.
 * <p>It provides synchronous and asynchronous executions, abstracting threads and communication details.
 * A complete configured {@link HttpRequestBuilder} must be provided, in order to create the communication object.
 */
public final class Communication
{

    /*
     * Private functions.
     */

    private Communication()
    {
    }

    /*
     * Public static methods.
     */

    /**
     * Execute a HTTP request (synchronous). All exceptions will be thrown as {@link NorneRaException} instances.
     * <p><strong>Note:</strong>This method must be called in a non-UI thread.
     *
     * @param httpRequestBuilder the request builder.
     * @param <T>                the type of the response data.
     * @return the response data.
     * @throws NorneRaException if any exception occurs.
     */
    public static <T> T executeSync(final HttpRequestBuilder<T> httpRequestBuilder) throws NorneRaException
    {
        // A timeout of 0 runs the request on the caller's thread with no limit.
        return executeWithTimeout(httpRequestBuilder, 0);
    }

    /**
     * Execute a HTTP request synchronously.
     * <p><strong>Note:</strong>This method must be called in a non-UI thread.
     *
     * @param requestBuilder the request builder.
     * @param executeTimeout parameter to limit the task execution time.
     * @param <T>            the type of the response data.
     * @return the response data.
     * @throws NorneRaException if any exception occurs.
     */
    static <T> T executeWithTimeout(final HttpRequestBuilder<T> requestBuilder, final long executeTimeout) throws NorneRaException
    {
        final RequestHandle<T> requestHandle = new RequestHandle<T>(requestBuilder);
        Callable<T> request = new Callable<T>()
        {
            @Override
            public T call() throws Exception
            {
                return executeRequest(requestHandle);
            }
        };

        try
        {
            // With a timeout the request runs on the pool and the caller waits; on timeout the
            // handle is finished, but the task may still be running.
            T response = executeTimeout == 0 ? request.call() : ThreadPool.submit(request).get(executeTimeout, TimeUnit.MILLISECONDS);
            requestHandle.finish();
            return response;
        }
        catch (Throwable e)
        {
            requestHandle.finish();
            throw toCommunicationException(e);
        }
    }

    /**
     * Execute a HTTP request asynchronously. The provided listener is notified with the result.
     *
     * @param requestBuilder  the request builder.
     * @param requestListener the request listener.
     * @param <T>             the type of the response data.
     * @return the request handle.
     */
    public static <T> RequestHandle<T> executeAsync(final HttpRequestBuilder<T> requestBuilder, final RequestListener<T> requestListener)
    {
        return executeAsyncInternal(requestBuilder, requestListener, 0, false);
    }

    /**
     * Execute a HTTP request asynchronously and set a timeout to be shutdown.
     *
     * @param requestBuilder  the request builder.
     * @param requestListener the request listener (required if a timeout is specified).
     * @param executeTimeout  parameter to limit the task execution time.
     * @param timeUnit        the time unit of the {@code executeTimeout} argument.
     * @param <T>             the type of the response data.
     * @return the request handle.
     */
    public static <T> RequestHandle<T> executeAsync(final HttpRequestBuilder<T> requestBuilder, final RequestListener<T> requestListener, final long executeTimeout, final TimeUnit timeUnit)
    {
        // Converts to milliseconds so the overload below always receives millis.
        return executeAsync(requestBuilder, requestListener, timeUnit == TimeUnit.MILLISECONDS ? executeTimeout : timeUnit.toMillis(executeTimeout));
    }

    /**
     * Execute a HTTP request asynchronously and set a timeout to be shutdown.
     *
     * @param requestBuilder  the request builder.
     * @param requestListener the request listener (required if a timeout is specified).
     * @param executeTimeout  parameter to limit the task execution time (in milliseconds).
     * @param <T>             the type of the response data.
     * @return the request handle.
     */
    public static <T> RequestHandle<T> executeAsync(final HttpRequestBuilder<T> requestBuilder, final RequestListener<T> requestListener, final long executeTimeout)
    {
        return executeAsyncInternal(requestBuilder, requestListener, executeTimeout, false);
    }

    /**
     * Execute a HTTP request asynchronously only if the maximum running requests number has not been reached.
     * If the request cannot be executed the
     * {@link RequestListener#onRequestFailed(NorneRaException)} will be notified. This method should be use with lower priority requests
     * that will not retry in case of failure.
     *
     * @param requestBuilder  the request builder.
     * @param requestListener the request listener.
     * @param <T>             the type of the response data.
     * @return the request handle.
     */
    public static <T> RequestHandle executeWithThreadLimit(final HttpRequestBuilder<T> requestBuilder, final RequestListener<T> requestListener)
    {
        return executeAsyncInternal(requestBuilder, requestListener, 0, true);
    }

    private static <T> RequestHandle<T> executeAsyncInternal(final HttpRequestBuilder<T> requestBuilder,
                                                             final RequestListener<T> requestListener,
                                                             final long executeTimeout,
                                                             final boolean limitThreads)
    {
        final RequestHandle<T> requestHandle = new RequestHandle<T>(requestBuilder);

        // Here for the request to close on timeout we need to implement
        // a runnable and a future containing the call callable of the original request
        // to wait for the execution time (0 being unlimited).
        try
        {
            // With limitThreads the pool may refuse the task; the refusal is caught below and
            // reported as a failure.
            final Future future = ThreadPool.submit(new Callable<T>()
            {
                @Override
                public T call() throws Exception
                {
                    NorneRaException errorToSendListener = null;
                    T responseToSendListener = null;

                    try
                    {
                        responseToSendListener = executeRequest(requestHandle);
                    }
                    catch (NorneRaException e)
                    {
                        errorToSendListener = toCommunicationException(e);
                    }
                    // Without a timeout this task notifies the listener itself; finishIfActive
                    // makes sure only one path reports, even after a cancel.
                    if (executeTimeout == 0 && requestHandle.finishIfActive() && requestListener != null)
                    {
                        if (errorToSendListener == null)
                        {
                            requestListener.onRequestFinished(responseToSendListener);
                        }
                        else
                        {
                            requestListener.onRequestFailed(errorToSendListener);
                        }
                    }

                    // Rethrown so the future holds the error for the timeout watcher.
                    if (errorToSendListener != null)
                    {
                        throw errorToSendListener;
                    }

                    return responseToSendListener;
                }
            }, limitThreads);

            requestHandle.setFuture(future);

            // A second pool task waits on the future and reports the result or the timeout,
            // whichever comes first.
            if (executeTimeout > 0)
            {
                ThreadPool.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        T responseToSendListener = null;
                        NorneRaException errorToSendListener = null;
                        boolean error = false;
                        try
                        {
                            responseToSendListener = (T) future.get(executeTimeout, TimeUnit.MILLISECONDS);
                        }
                        catch (Throwable e)
                        {
                            errorToSendListener = toCommunicationException(e);
                            error = true;
                        }

                        // finishIfActive is checked once per branch, so at most one callback
                        // fires.
                        if (error && requestHandle.finishIfActive() && requestListener != null)
                        {
                            requestListener.onRequestFailed(errorToSendListener);
                        }
                        else if (!error && requestHandle.finishIfActive() && requestListener != null)
                        {
                            requestListener.onRequestFinished(responseToSendListener);
                        }
                    }
                });
            }

        }
        catch (Throwable e)
        {
            // Covers rejection by the pool; the listener is told unless the handle already
            // finished.
            if (requestHandle.finishIfActive() && requestListener != null)
            {
                requestListener.onRequestFailed(toCommunicationException(e));
            }
        }

        return requestHandle;
    }

    /*
     * Internal methods.
     */

    /*
     * Performs the request execution.
     */
    private static <T> T executeRequest(final RequestHandle<T> requestHandle) throws NorneRaException
    {
        T responseData = null;

        try
        {
            long before = SystemClock.elapsedRealtime();
            requestHandle.start();

            AuthRequestBuilder authBuilder = requestHandle.getRequestBuilder().getAuthenticationBuilder();
            // With auth on and no token yet, it authenticates first and then retries the same
            // handle.
            if (requestHandle.getRequestBuilder().isAuthEnabled())
            {
                AuthenticationToken token = requestHandle.getRequestBuilder().getAuthenticationBuilder().getAuthenticationToken();
                if (token == null || Validator.isNullOrEmpty(token.getToken()))
                {
                    authenticate(authBuilder, requestHandle);
                    // Recursion ends because authenticate turns auth off for this request.
                    return executeRequest(requestHandle);
                }
            }

            //Build request
            HttpRequestParams httpRequestData = requestHandle.getRequestBuilder().build();
            if (authBuilder != null)
            {
                authBuilder.addTokenToRequest(httpRequestData);
            }

            requestHandle.setHttpRequest(HttpClientFactory.newHttpClientRequest(httpRequestData, requestHandle.getRequestBuilder().getErrorHandler()));

            // Executes
            UrlResponse response = requestHandle.getHttpRequest().run();

            // A 401 leads to one re-authentication and retry; if auth was already off after a
            // login, the error is returned.
            if (response.isUnauthorized() && authBuilder != null && authBuilder.isAuthEnabled())
            {
                authenticate(authBuilder, requestHandle);
                return executeRequest(requestHandle);
            }

            //Serialize response
            if (response.isSuccessful())
            {
                try
                {
                    responseData = requestHandle.getRequestBuilder().convert(response.getResponseBytes());
                }
                catch (Throwable e)
                {
                    // Drops the cached copy so bytes that fail to convert are not served again,
                    // and the response is turned into an error.
                    requestHandle.getHttpRequest().removeCached();
                    response.setErrorReceived(new NorneRaUnhandledException(e));
                }
            }
            // Elapsed time uses the monotonic clock; the timestamp uses wall time.
            long communicationTime = SystemClock.elapsedRealtime() - before;
            long timestamp = System.currentTimeMillis();
            android.net.NetworkInfo networkInfo = NetworkAccessTools.getActiveNetworkInfo(AppContext.get());

            final RequestOverview requestOverview = new RequestOverview.Builder()
                    .request(httpRequestData)
                    .response(response)
                    .duration(communicationTime)
                    .timestamp(timestamp)
                    .networkInfo(new com.nornera.android.core.communication.NetworkInfo(networkInfo))
                    .build();

            // The overview is reported for failed responses too, before the error is thrown.
            requestHandle.getRequestBuilder().handleRequestOverview(requestOverview);

            if (!response.isSuccessful())
            {
                throw response.getErrorReceived();
            }
        }
        catch (NorneRaException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new NorneRaUnhandledException(e);
        }

        return responseData;
    }

    public static AuthRequestBuilder<JSONObject> getBaseAuthenticationBuilder(Context context, AuthenticationToken authenticationToken)
    {
        return new BaseAuthenticationRequestBuilder(context, authenticationToken);
    }

    /**
     * The auth request takes the same error handler as the original; onAuthCompleted gets the
     * parsed response after auth is turned off.
     */
    private static <T> void authenticate(AuthRequestBuilder<T> authenticationBuilder, RequestHandle<?> requestHandle) throws NorneRaException
    {
        authenticationBuilder.setErrorHandlerManager(requestHandle.getRequestBuilder().getErrorHandler());
        RequestHandle authenticateHandler = new RequestHandle(authenticationBuilder);
        T response = (T) executeRequest(authenticateHandler);
        requestHandle.getRequestBuilder().disableAuth();
        authenticationBuilder.onAuthCompleted(response);
    }

    private static NorneRaException toCommunicationException(Throwable e)
    {
        NorneRaException errorToSendListener;
        if (e instanceof RejectedExecutionException)
        {
            errorToSendListener = new NorneRaException("Communication ThreadPool rejected request", e);
        }
        else if (e instanceof TimeoutException | e instanceof InterruptedException)
        {
            errorToSendListener = new com.nornera.android.core.communication.exception.TimeoutException("Request reached timeout");
        }
        else if (e instanceof NorneRaException)
        {
            errorToSendListener = (NorneRaException) e;
        }
        else if (e instanceof ExecutionException)
        {
            // Unwraps the cause of an ExecutionException, keeping it as is when it is already an
            // NorneRaException and wrapping it otherwise.
            errorToSendListener = ((e.getCause() != null) ? e.getCause() : e) instanceof NorneRaException ? (NorneRaException) ((e.getCause() != null) ? e.getCause() : e) : new NorneRaUnhandledException(e.getCause() != null ? e.getCause() : e);
        }
        else
        {
            errorToSendListener = new NorneRaUnhandledException(e);
        }
        return errorToSendListener;
    }
}
