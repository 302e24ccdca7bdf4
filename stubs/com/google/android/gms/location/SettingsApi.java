/*
 * Stand-in for Play services' location settings check: success when the device's location is on,
 * else RESOLUTION_REQUIRED (6), as Play services answers.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        boolean on = FusedLocationProviderApi.locationManager(client).isLocationEnabled();
        return new PendingResult<>(new LocationSettingsResult(on ? Status.SUCCESS : new Status(6), new LocationSettingsStates()));
    }
}
