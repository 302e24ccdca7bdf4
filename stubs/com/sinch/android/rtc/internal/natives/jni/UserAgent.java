// Stand-in for the Sinch SDK's native user agent handle (Sinch is not served by Maven Central and its
// voice service can't be had): a plain type that the client internals hold once started.
package com.sinch.android.rtc.internal.natives.jni;

public class UserAgent {
}
