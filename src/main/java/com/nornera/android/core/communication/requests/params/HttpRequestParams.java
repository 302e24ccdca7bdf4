package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.communication.util.URIBuilder;
import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that stores the request params that can be used to instantiate a request.
 */

public class HttpRequestParams
{
    private String baseUrl;
    private String builtUrl;
    private byte[] body;
    private HashMap<String, String> headers;
    private Context context;
    private String method;
    private HashMap<String, Object> urlParams;
    private CacheConfig cacheConfig;
    private boolean bodyReadable;
	private boolean storeData;

    /**
     * Constructs the object with its respective context and url
     *
     * @param context - the app context
     * @param url - the url to reach
     */
    public HttpRequestParams( Context context, String url )
    {
        // Delegates with GET as the method, so requests built from a bare url are always GET.
        this(context, new RestfulMethod(RestfulMethod.GET, url));
    }

    /**
     * Constructs the object with its respective context and {@link com.nornera.android.core.communication.util.RestfulMethod}
     *
     * @param context - the app context
     * @param method - the method object
     */
    public HttpRequestParams( Context context, RestfulMethod method )
    {
        Validator.notNull(context, "Context");
        
        this.context = context;
        this.headers = new HashMap<String, String>();
        // Caching starts disabled; setCacheConfig must be called to enable it.
        this.cacheConfig = CacheConfig.getDisabledConfig();
        
        // Only the base url is stored here; query params added later are applied by buildUrl, not
        // by this call.
        setUrl(method.getUrl());
        this.method = method.getMethod();
    }

    /**
     *
     * @return - byte[] representing the request body
     */
    public byte[] getBody( ) {
        return this.body;
    }

    /**
     * Sets the request body as a JSONObject
     *
     * @param body - the body that needs to be sent with this request
     */
    public HttpRequestParams setBody( JSONObject body ) throws UnsupportedEncodingException {
        // The JSON is serialized once, at set time; later changes to the JSONObject are not sent.
        // Null clears the body but still marks it readable.
        this.body = (body != null) ? body.toString().getBytes("UTF-8") : null;
        bodyReadable = true;

        return this;
    }

    /**
     * Sets the request body as a String
     *
     * @param body - the body that needs to be sent with this request
     */
    public HttpRequestParams setBody( String body ) throws UnsupportedEncodingException {
        this.body = (body != null) ? body.getBytes("UTF-8") : null;
        bodyReadable = true;

        return this;
    }

    /**
     * Sets the request body as a byte array
     *
     * @param body - the body that needs to be sent with this request
     */
    public HttpRequestParams setBody( byte[] body ) {
        // Raw bytes are treated as unreadable so they are not decoded as text.
        this.body = body;
        bodyReadable = false;
        
        return this;
    }

    /**
     * Gets the url to be reached.
     *
     * In case there's no query on the url, returns the base url provided at the constructor.
     * If buildUrl() or addUrlParam( key, param ) are called, the ideal case is to build the url
     * with methods provided, to prevent this method from returning an inconsistent value.
     *
     * @return - the next url to reach
     */
    public String getUrl( ) {
        // Once buildUrl has run, this returns the built url even if params or the base url changed
        // afterwards, until buildUrl runs again.
        return ( builtUrl != null ) ? builtUrl : baseUrl ;
    }

    /**
     * Gets the method to be used to reach the target.
     *
     * @return - method to be used
     */
    public String getMethod( ) {
        return this.method;
    }

    /**
     * Builds the url with its respective query params. This should be called before every request.
     */
    public void buildUrl() throws UnsupportedEncodingException, JSONException {
        // With no params added, builtUrl is left untouched, so an earlier built url (if any) is
        // still returned by getUrl.
        if( urlParams != null )
            builtUrl = URIBuilder.appendQueryToUrl(baseUrl, urlParams);
    }

    /**
     * Gets the headers of the request.
     *
     * @return - request headers
     */
    public HashMap<String,String> getHeaders( ) {
        return headers;
    }

    /**
     * Sets all the headers for the request
     *
     * Call this method only conditioned to headers != null
     *
     * @param headers - the request headers
     */
    public HttpRequestParams setHeaders( HashMap<String,String> headers ) {
        // Replaces the whole map, dropping any headers added before; passing null leaves addHeader
        // to recreate an empty map.
        this.headers = headers;
        return this;
    }

    /**
     * Gets the {@link android.content.Context} of the application.
     *
     * @return - the {@link android.content.Context} of the application
     */
    public Context getContext( ) {
        return context;
    }

    /**
     * Sets the {@link android.content.Context} of the application.
     *
     * @param context - the application's {@link android.content.Context}
     */
    public HttpRequestParams setContext( Context context ) {
        this.context = context;
        return this;
    }

    /**
     * Adds a query parameter using the passed parameters as the key/value pair.
     *
     * @param key - the key in the key/value pair
     * @param value - the value in the key/value pair
     */
    public HttpRequestParams addUrlParam( String key, String value ) {
        if( urlParams == null )
            urlParams = new HashMap<String, Object>();

        // A repeated key overwrites the earlier value.
        urlParams.put( key, value );

        return this;
    }

    /**
     * Gets the cache configurations of the request.
     *
     * @return - the cache configurations of the request
     */
    public CacheConfig getCacheConfig()
    {
        return cacheConfig;
    }

    public boolean isCacheEnabled()
    {
        // Caching needs all three: a config, type DEFAULT and a cache manager. FORCE_UPDATE does
        // not count as enabled here.
        return ((cacheConfig != null) &&
            (cacheConfig.getType() == CacheConfig.Type.DEFAULT) &&
            (cacheConfig.getCacheManager() != null));

    }

    public boolean isResponseCacheable()
    {
        // Unlike isCacheEnabled, FORCE_UPDATE counts and no cache manager is required.
        return ((cacheConfig != null) &&
                (cacheConfig.getType() != CacheConfig.Type.DISABLED));

    }

    public void setCacheConfig( CacheConfig cacheConfig )
    {
        this.cacheConfig = cacheConfig;
    }

    public boolean isBodyReadable( )
    {
        return bodyReadable;
    }
    
    public String getBodyAsString() throws UnsupportedEncodingException
    {
        // Throws NullPointerException if no body was set or it was set to null.
        return new String(body, "UTF-8");
    }

    public void setUrl( String url )
    {
        // Does not clear builtUrl; call buildUrl again or getUrl keeps returning the old built
        // url.
        this.baseUrl = url;
    }

	public void setStoreData( boolean storeData )
	{
		this.storeData = storeData;
	}

	public boolean shouldStoreData( )
	{
  		return storeData;
	}

    public void addHeader( String key, String value )
    {
        // Headers can be null only after setHeaders(null).
        if( headers == null )
            headers = new HashMap<String, String>();

        headers.put( key, value );
    }
}
