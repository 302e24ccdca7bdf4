// Stand-in for the Sinch SDK's client (Sinch is not served and its voice service can't be had): a plain
// local client for one user id. start() needs a user id and then reports the client as started; it
// places no calls.
package com.sinch.android.rtc;

import java.util.ArrayList;
import java.util.List;

public class SinchClient {
    private final String userId;
    private final List<SinchClientListener> listeners = new ArrayList<SinchClientListener>();
    private boolean started;

    SinchClient(String userId) {
        this.userId = userId;
    }

    public static SinchClient forUser(String userId) {
        return new SinchClient(userId);
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = userId != null && userId.length() > 0;
        for (SinchClientListener l : listeners) {
            if (started) {
                l.onClientStarted(this);
            } else {
                l.onClientFailed(this, new SinchError("No user id"));
            }
        }
    }

    public void terminate() {
        started = false;
    }
}
