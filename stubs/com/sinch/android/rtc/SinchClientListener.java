// Stand-in for the Sinch SDK (not served by Maven Central): the client's start callbacks.
package com.sinch.android.rtc;

public interface SinchClientListener {
    void onClientStarted(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);
}
