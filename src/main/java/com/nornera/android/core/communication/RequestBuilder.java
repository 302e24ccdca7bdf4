/*
 * Produces the parameters for an HTTP request and may throw any Throwable.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;

public interface RequestBuilder
{
    public HttpRequestParams run() throws Throwable;
}
