/*
 * Base for request descriptions, with two abstract steps, build and convert, plus optional
 * authentication and error-handling hooks. isAuthEnabled combines a flag that starts true with the
 * presence of an authentication builder, so a subclass opts in by overriding
 * getAuthenticationBuilder. The error handler is optional and can be given to the constructor or
 * set later.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * Describes one request for {@link com.nornera.android.core.communication.Communication}: build()
 * makes its params when it runs, convert() turns the answer's bytes into the result. A builder
 * with an authentication builder authenticates first, until disableAuth() is called (after a
 * login).
 */
public abstract class HttpRequestBuilder<T>
{
    private ErrorHandlerManager errorHandlerManager;

    /**
     * Starts true. Only disableAuth clears it, and nothing here sets it back.
     */
    private boolean authEnabled = true;

    public HttpRequestBuilder()
    {
    }

    public HttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
    {
        this.errorHandlerManager = errorHandlerManager;
    }

    public abstract HttpRequestParams build() throws Throwable;

    public abstract T convert(byte[] data) throws Throwable;

    /** The builder of the login this request needs, or null for none. */
    public AuthRequestBuilder getAuthenticationBuilder()
    {
        return null;
    }

    public boolean isAuthEnabled()
    {
        // False whenever getAuthenticationBuilder returns null, whatever the flag says.
        return authEnabled && getAuthenticationBuilder() != null;
    }

    public void disableAuth()
    {
        authEnabled = false;
    }

    public ErrorHandlerManager getErrorHandler()
    {
        // Null when neither the constructor nor the setter supplied a handler.
        return errorHandlerManager;
    }

    public void setErrorHandlerManager(ErrorHandlerManager errorHandlerManager)
    {
        this.errorHandlerManager = errorHandlerManager;
    }

    /** Told the figures of each finished request (size, time, network, error). */
    public void handleRequestOverview(RequestOverview requestOverview)
    {
    }
}
