/*
 * Checked exception that carries a message for when starting the SDK fails.
 */
package com.raltatia.datacollection.exceptions;

/**
 * The SDK could not be started.
 */
public class SdkNotInitialisedException extends Exception {
    public SdkNotInitialisedException(String message) {
        super(message);
    }
}
