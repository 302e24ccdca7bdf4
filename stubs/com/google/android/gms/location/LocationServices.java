/*
 * Stand-in for Play services' location entry point. The served play-services-location (its
 * interfaces and its geofence, request, settings and event types are used as they are) builds this
 * class on play-services-base's API client, which the stand-ins here replace, and its services run
 * in the Play services app, which this device lacks. The fused location and the settings check are
 * answered from the device's LocationManager (the members the app calls). The geofencing keeps each
 * geofence that the app adds, with the PendingIntent that the app gives for its transitions, until
 * the app removes it; performGeofenceTransition stands for the device crossing one and tells that
 * PendingIntent, as Play services does.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();

    public static final SettingsApi SettingsApi = new SettingsApi() {
        /** Success when the device's location is on, else RESOLUTION_REQUIRED, as Play services answers. */
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            boolean gps = manager.getProvider(LocationManager.GPS_PROVIDER) != null;
            boolean network = manager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
            boolean gpsOn = gps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkOn = network && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The request is ignored here, so location being on gives SUCCESS even when a provider
            // the request needs is off; Play services checks the request against the device.
            Status status = manager.isLocationEnabled() ? Status.SUCCESS : new Status(CommonStatusCodes.RESOLUTION_REQUIRED);
            // BLE is always reported absent and unusable here, whatever the device has; Play
            // services reports its real state.
            return new PendingResult<>(new LocationSettingsResult(status,
                    new LocationSettingsStates(gpsOn, networkOn, false, gps, network, false)));
        }
    };

    /** The geofences kept, by request id, with the PendingIntent of their transitions. */
    private static final Map<String, Pair<Geofence, PendingIntent>> geofences = new ConcurrentHashMap<>();
    private static Context geofencingContext;

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            geofencingContext = client.getContext().getApplicationContext();
            for (Geofence geofence : request.getGeofences()) {
                // This always gives SUCCESS and keeps any number of geofences with no expiry until
                // removed; Play services refuses more than 100 per app and drops each one once its
                // expiration duration passes. A repeated request id replaces the kept geofence in
                // both.
                geofences.put(geofence.getRequestId(), Pair.create(geofence, intent));
            }
            return new PendingResult<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            geofences.keySet().removeAll(requestIds);
            return new PendingResult<>(Status.SUCCESS);
        }

        // Nothing in the app uses the members below: they stand only because the interface names them.

        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
            throw FusedLocation.unused();
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
            throw FusedLocation.unused();
        }
    };

    /**
     * The device crosses the kept geofence (transition: Geofence.GEOFENCE_TRANSITION_*) at the
     * position: its PendingIntent is told with the extras that GeofencingEvent.fromIntent reads.
     * False, with nothing told, when no geofence of that id is kept.
     */
    public static boolean performGeofenceTransition(String requestId, int transition, Location location)
            throws PendingIntent.CanceledException {
        Pair<Geofence, PendingIntent> kept = geofences.get(requestId);
        if (kept == null) {
            return false;
        }
        Parcel parcel = Parcel.obtain();
        ((Parcelable) kept.first).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        kept.second.send(geofencingContext, 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location));
        return true;
    }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The fused location on the device's providers: the newest fix of the enabled ones, and updates
     * from its GPS (high accuracy) or network provider (the other priorities).
     */
    @SuppressLint("MissingPermission")
    static final class FusedLocation implements FusedLocationProviderApi {

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            return requestLocationUpdates(client, request, listener, Looper.getMainLooper());
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                                            final LocationListener listener, Looper looper) {
            final LocationManager manager = locationManager(client);
            // Every priority except high accuracy maps to the network provider here, including
            // no-power, which in Play services only receives fixes that other apps request.
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (manager.getProvider(provider) == null) {
                return new PendingResult<>(new Status(CommonStatusCodes.ERROR));
            }
            android.location.LocationListener updates = new android.location.LocationListener() {
                private int count;

                @Override
                public void onLocationChanged(Location location) {
                    if (++count >= request.getNumUpdates()) {
                        manager.removeUpdates(this);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Only the interval and smallest displacement reach the provider; the request's
            // fastest interval and expiration duration, which Play services honours, are ignored.
            manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), updates, looper);
            return new PendingResult<>(Status.SUCCESS);
        }

        // Nothing in the app uses the members below: they stand only because the interface names them.

        @Override
        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            throw unused();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper) {
            throw unused();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
            throw unused();
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            throw unused();
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
            throw unused();
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
            throw unused();
        }

        @Override
        public PendingResult<Status> setMockMode(GoogleApiClient client, boolean mockMode) {
            throw unused();
        }

        @Override
        public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
            throw unused();
        }

        @Override
        public PendingResult<Status> flushLocations(GoogleApiClient client) {
            throw unused();
        }

        /**
         * The members that use this throw, where Play services would carry out the call.
         */
        static UnsupportedOperationException unused() {
            return new UnsupportedOperationException("not used by the app's code");
        }
    }
}
