/*
 * Creates HTTP request objects through a replaceable static instance. The static
 * newHttpClientRequest forwards to whichever factory is current, and the default factory builds an
 * HttpUrlConnectionRequest.
 */
package com.nornera.android.core.communication.util;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.communication.requests.HttpRequest;
import com.nornera.android.core.communication.requests.HttpUrlConnectionRequest;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * Factory to create {@link com.nornera.android.core.communication.requests.HttpRequest} objects.
 */
public class HttpClientFactory
{
	private static HttpClientFactory instance = new HttpClientFactory();
	
	/**
	 * Installing a subclass that overrides newHttpClientRequestInstance changes what every later
	 * static call returns, until reset is called.
	 */
	@VisibleForTesting()
	public static void setInstance( HttpClientFactory factoryInstance )
	{
		instance = factoryInstance;	
	}
	
	@VisibleForTesting()
	public static void reset()
	{
		// Restores a fresh default factory.
		instance = new HttpClientFactory();	
	}

	public static HttpRequest newHttpClientRequest( HttpRequestParams params, ErrorHandlerManager errorHandler )
	{
		return instance.newHttpClientRequestInstance( params, errorHandler );
	}

	/**
	 * Override point for substitute factories.
	 */
	public HttpRequest newHttpClientRequestInstance( HttpRequestParams params, ErrorHandlerManager errorHandler )
	{
        return new HttpUrlConnectionRequest( params, errorHandler );
	}
}
