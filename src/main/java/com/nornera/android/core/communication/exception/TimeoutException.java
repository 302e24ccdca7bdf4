/*
 * A network failure caused by a timeout; HttpRequest.createException uses the three-argument form
 * for connect and socket timeouts, keeping the url and the cause.
 */
package com.nornera.android.core.communication.exception;

public class TimeoutException extends NetworkException
{
	//===============================================
	// Constructors
	//===============================================

    public TimeoutException()
    {
		super();
	}

	//----
	
	public TimeoutException(String errorMessage, String url, Throwable throwable)
	{
		super(errorMessage, url, throwable);
	} 	
	
	//----

	public TimeoutException(String errorMessage)
	{
		super(errorMessage);
	} 
}
