package com.nornera.android.location;

/**
 * An event about where the device is or how it is connected, as the location components and data
 * extractors report it.
 */
public interface LocationEvent
{
}
