/*
 * Hands out the user agent stored by setUserAgent.
 */
package com.sinch.android.rtc.internal.client;

import com.sinch.android.rtc.internal.natives.jni.UserAgent;

public class DefaultUserAgentProvider implements UserAgentProvider {

  private UserAgent mUserAgent;

  @Override
  public UserAgent get() {
    // Before setUserAgent runs, or after it is passed null, get fails here instead of returning
    // null.
    if (mUserAgent == null) {
      throw new IllegalStateException("SinchClient not started");
    }
    return mUserAgent;
  }
  
  public void setUserAgent(UserAgent userAgent) {
    mUserAgent = userAgent;
  }

}
