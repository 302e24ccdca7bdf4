/*
 * Declares a single accessor that supplies the current user agent.
 */
package com.sinch.android.rtc.internal.client;

import com.sinch.android.rtc.internal.natives.jni.UserAgent;

public interface UserAgentProvider {

  UserAgent get();
  
}
