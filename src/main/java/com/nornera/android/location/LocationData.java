package com.nornera.android.location;

/**
 * Data that a location service is asked to act on, or that it gives back to a
 * {@link DataListener}.
 */
public interface LocationData
{
}
