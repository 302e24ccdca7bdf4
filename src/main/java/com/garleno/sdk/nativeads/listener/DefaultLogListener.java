/*
 * Implements LogListener by discarding every log message and exception it receives.
 */
package com.garleno.sdk.nativeads.listener;

public class DefaultLogListener implements LogListener {

	@Override
	public void log(LogLevel logLevel, String msg, Exception e) {
	}

}
