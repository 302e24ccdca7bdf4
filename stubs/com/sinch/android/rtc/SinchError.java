// Stand-in for the Sinch SDK (not served by Maven Central): the error a client reports when it can't start.
package com.sinch.android.rtc;

public class SinchError {
    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
