package com.google.android.gms.common.api;

/** Stand-in for a Play services API that a GoogleApiClient is built with; it has a name only. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
