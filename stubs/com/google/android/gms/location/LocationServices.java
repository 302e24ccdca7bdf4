/*
 * Stand-in for Play services' location entry point. The served play-services-location (its
 * geofence, request and event types are used as they are) builds this class on play-services-base's
 * API client, which the stand-ins here replace, and its services run in the Play services app, which
 * this device lacks. The fused location and the settings check are answered from the device's
 * LocationManager; each geofencing call answers SERVICE_MISSING, as Play services' API does on such
 * a device.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
            return missing();
        }

        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            return missing();
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
            return missing();
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            return missing();
        }
    };

    private static PendingResult<Status> missing() {
        return new PendingResult<>(new Status(ConnectionResult.SERVICE_MISSING));
    }
}
