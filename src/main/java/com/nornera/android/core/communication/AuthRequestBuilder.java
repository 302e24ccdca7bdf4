/*
 * Base for builders of authentication requests. Communication runs one when a token is missing or
 * a request is unauthorized, passes its response to onAuthCompleted, and calls addTokenToRequest
 * on each built request.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;

public abstract class AuthRequestBuilder<T> extends SimpleHttpRequestBuilder<T>
{
    protected AuthRequestBuilder()
    {
        super();
    }

    public abstract void onAuthCompleted(T response);

    public abstract AuthenticationToken getAuthenticationToken();

    public abstract void addTokenToRequest(HttpRequestParams request);

}
