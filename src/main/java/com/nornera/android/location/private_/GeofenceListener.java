package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.location.ServiceError;

import java.util.Collection;

/**
 * Receives location, request, battery, network and visit inputs for geofencing, bracketed by start
 * and stop.
 */
public interface GeofenceListener
{
    /**
     * Start.
     */
    void start();

    /**
     * Report location.
     *
     * @param location the location
     */
    void reportLocation(Location location, boolean forceUpload);

    /**
     * Report request.
     *
     * @param requestOverview the request overview
     */
    void reportRequest(RequestOverview requestOverview);

    /**
     * Handle result.
     *
     * @param result the result
     */
    void handleResult(ServiceError result);

    /**
     * Handle callback.
     *
     * @param batteryEvent the battery event
     */
    void handleCallback(BatteryEvent batteryEvent);

    /**
     * Handle change.
     *
     * @param visitResult the visit result
     */
    void handleChange(VisitResult visitResult);

    /**
     * Handle update.
     *
     * @param networkConnectionEvent the network connection event
     */
    void handleUpdate(NetworkConnectionEvent networkConnectionEvent);

    /**
     * Handle error.
     *
     * @param message the message
     */
    void handleError(String message);

    /**
     * Handle geofences.
     *
     * @param networkInfoList the network info list
     */
    void handleGeofences(Collection<MobileNetworkInfo> networkInfoList);

    /**
     * Handle geofences delayed.
     *
     * @param networkScanResults the network scan results
     * @param readingLapseMillis the reading lapse millis
     */
    void handleGeofencesDelayed(Collection<NetworkScanResult> networkScanResults, long readingLapseMillis);

    /**
     * Stop.
     */
    void stop();
}
