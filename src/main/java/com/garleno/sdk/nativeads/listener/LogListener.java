/*
 * Receives one call per log line, with its level, message and exception.
 */
package com.garleno.sdk.nativeads.listener;

/** Receives the SDK's log lines. */
public interface LogListener {
    void log(LogLevel logLevel, String msg, Exception e);
}
