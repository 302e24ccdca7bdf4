/*
 * A network failure for a rejected authorization; HttpRequest.createException raises it with the
 * status code when a response reports itself unauthorized.
 */
package com.nornera.android.core.communication.exception;

public class UnauthorizedException extends NetworkException
{
	//===============================================
	// Constructors
	//===============================================
	
	public UnauthorizedException(String errorMessage)
	{
		super(errorMessage);
	}
	
	//----
	
	public UnauthorizedException(String errorMessage, Throwable throwable)
	{
		super(errorMessage, throwable);
	}
}
