/* Stand-in for the status of a Play services call. */
package com.google.android.gms.common.api;

public final class Status {

    public static final Status SUCCESS = new Status(0);
    public static final Status NOT_FOUND = new Status(13);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only code 0 counts as success here; Play services also counts negative codes such as
     * SUCCESS_CACHE.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
