/*
 * Supplies a fresh random UUID string as the identifier on every call.
 */
package com.sinch.android.rtc.internal.service.uniqueid;

import java.util.UUID;

public class DefaultUniqueId implements UniqueId {
  
  @Override
  public String get() {
    return UUID.randomUUID().toString();
  }

}
