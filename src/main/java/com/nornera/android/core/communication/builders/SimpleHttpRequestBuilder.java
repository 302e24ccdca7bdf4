/*
 * A request builder base that only passes an optional ErrorHandlerManager up to
 * HttpRequestBuilder; ConfigManager subclasses it anonymously with its own build, convert and
 * handleRequestOverview.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * A request builder that sends without authentication unless a subclass hands an authentication
 * builder in.
 */
public abstract class SimpleHttpRequestBuilder<T> extends HttpRequestBuilder<T>
{
    public SimpleHttpRequestBuilder()
    {
    }

    public SimpleHttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
    {
        super(errorHandlerManager);
    }
}
