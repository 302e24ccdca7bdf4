/*
 * Implements AuthRequestBuilder around a shared AuthenticationToken. build posts the token's
 * client id and secret, with OAuth headers and body, to its authentication url. convert parses the
 * reply as JSON, and onAuthCompleted passes it to the token. addTokenToRequest then puts that
 * token on later requests.
 */
package com.nornera.android.core.communication.builders;

import android.content.Context;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.DataConversor;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;

import org.json.JSONObject;

/**
 * The client-credentials login of a token: posts the client id and secret to the token's
 * authentication url, keeps the access token of the answer and sends it as a bearer token.
 */
public class BaseAuthenticationRequestBuilder extends AuthRequestBuilder<JSONObject>
{
    private final Context context;

    private final AuthenticationToken token;

    public BaseAuthenticationRequestBuilder(Context context, AuthenticationToken token)
    {
        this.context = context;
        this.token = token;
    }

    @Override
    public HttpRequestParams build() throws Throwable
    {
        // Every value is read from the token when the request is built, so a changed url or
        // changed credentials apply to the next login.
        HttpRequestParams params = new HttpRequestParams(context, RestfulMethod.post(token.getAuthenticationUrl()));
        params.setHeaders(HttpUtils.getHeaderGroupForOauth(token.getClientId(), token.getSecret()));
        params.setBody(HttpUtils.getOauthBody());
        return params;
    }

    @Override
    public JSONObject convert(byte[] data) throws Throwable
    {
        return DataConversor.JSON.convert(data);
    }

    @Override
    public void onAuthCompleted(JSONObject response)
    {
        // The whole JSON answer is handed to the token.
        token.update(response);
    }

    @Override
    public AuthenticationToken getAuthenticationToken()
    {
        return token;
    }

    @Override
    public void addTokenToRequest(HttpRequestParams request)
    {
        // The header is built from token.getToken() on each call, so every request gets the token
        // current at that moment.
        request.addHeader("Authorization", "Bearer " + token.getToken());
    }
}
