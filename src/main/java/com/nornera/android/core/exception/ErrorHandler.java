/*
 * Defines a handler that decides from an error key whether to act, then acts.
 */
package com.nornera.android.core.exception;

public abstract class ErrorHandler {

  public abstract void handle(String key) throws NorneRaException;

  public abstract boolean shouldHandler(String key);

}
