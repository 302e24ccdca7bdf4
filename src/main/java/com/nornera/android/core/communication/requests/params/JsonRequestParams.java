package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;

/**
 * Class that stores the request params that can be used to instantiate a request.
 * 
 * This is an {@link com.nornera.android.core.communication.requests.params.HttpRequestParams}
 * opinionated object, when instantiating it, the headers will already be set to accept Json-type
 * content.
 */

public class JsonRequestParams extends HttpRequestParams
{
    /**
     * Constructs the object with its respective context and url
     *  @param context - the app context
     * @param url - the url to reach
     */
    public JsonRequestParams(Context context, String url ) {
        super(context, url);

        // Replaces the headers map created by the superclass with one carrying only Accept:
        // application/json.
        setHeaders(HttpUtils.getHeaderGroupForJson());
    }

    /**
     * Constructs the object with its respective context and {@link com.nornera.android.core.communication.util.RestfulMethod}
     *
     * @param context - the app context
     * @param method - the method object
     */
    public JsonRequestParams( Context context, RestfulMethod method )
    {
        super( context, method );

        // Same header replacement as the url constructor; headers added before this point would be
        // lost.
        setHeaders(HttpUtils.getHeaderGroupForJson());
    }
}
