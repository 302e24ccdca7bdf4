/*
 * Declares one accessor returning an identifier string, made however implementations choose.
 */
package com.sinch.android.rtc.internal.service.uniqueid;

public interface UniqueId {
  
  String get();
  
}
