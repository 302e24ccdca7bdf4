/*
 * Stand-in for Play services' availability check (play-services-base: its served versions need
 * AndroidX or clash with the API-client stand-ins here). The check itself is the served
 * basement's GoogleApiAvailabilityLight, which looks for the Play services app on the device.
 */
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}
