/*
 * Unchecked exception carrying only a message.
 */
package com.nornera.android.core.exception;

public class InvalidAndroidSDKVersion extends RuntimeException {

  public InvalidAndroidSDKVersion(String message) {
    super(message);
  }
}
