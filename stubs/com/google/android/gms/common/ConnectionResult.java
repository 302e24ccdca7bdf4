/*
 * Stand-in for Play services' connection result (the served Play services need AndroidX, and the
 * App Invites service is shut): why a GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SERVICE_MISSING = 1;
    // the other status codes, which the bundled ad SDK's Play services check reads
    public static final int SUCCESS = 0, SERVICE_VERSION_UPDATE_REQUIRED = 2, SERVICE_DISABLED = 3,
            SIGN_IN_REQUIRED = 4, INVALID_ACCOUNT = 5, RESOLUTION_REQUIRED = 6, NETWORK_ERROR = 7,
            INTERNAL_ERROR = 8, SERVICE_INVALID = 9, DEVELOPER_ERROR = 10, LICENSE_CHECK_FAILED = 11,
            CANCELED = 13, TIMEOUT = 14, INTERRUPTED = 15, API_UNAVAILABLE = 16, SIGN_IN_FAILED = 17,
            SERVICE_UPDATING = 18;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
