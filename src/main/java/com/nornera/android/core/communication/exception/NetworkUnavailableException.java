package com.nornera.android.core.communication.exception;

/**
 * Exception thrown when the device has No active network.
 */
public class NetworkUnavailableException extends NetworkException
{
	//===============================================
	// Constructors
	//===============================================
	
	/**
	 * @param checkException provides additional information.
	 */
	public NetworkUnavailableException(Exception checkException)
	{
		// The check exception becomes the cause, and its url is copied if it is itself a
		// NetworkException.
		super("Network unavailable", checkException);
	}
	
	//----
	
	/**
	 * If no value is required for additional information.
	 */
	public NetworkUnavailableException()
	{
		super("Network unavailable");
	}
}
