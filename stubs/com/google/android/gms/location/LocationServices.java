/*
 * Stand-in for Play services' location API (the served Play services need AndroidX and Play
 * services on the device): the fused location and the settings check are answered from the
 * device's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();
}
