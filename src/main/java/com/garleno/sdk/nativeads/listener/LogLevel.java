/*
 * The severity of a line passed to LogListener.log, from DEBUG up to ERROR.
 */
package com.garleno.sdk.nativeads.listener;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
