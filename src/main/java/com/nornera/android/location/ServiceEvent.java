package com.nornera.android.location;

/**
 * The outcome of a location service's operation (a geofence update or transition), handed to
 * callbacks and subscribers by the {@link ServiceManager}.
 */
public interface ServiceEvent
{
}
