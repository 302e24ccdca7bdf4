/*
 * Base class for the receiver of one Wi-Fi scan request. Subclasses get either the scan results
 * with their timestamp or a RequestError.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.RequestError;

import java.util.Collection;

/**
 * Gets the answer to one request for a Wi-Fi scan: the networks seen and when, or why there are
 * none.
 */
public abstract class WifiScanHandler
{
    /**
     * An opaque tag that is only stored and returned to whoever holds the handler.
     */
    private final Object owner;

    public WifiScanHandler(Object owner)
    {
        this.owner = owner;
    }

    public Object getOwner()
    {
        return owner;
    }

    public abstract void onWifiScan(Collection<NetworkScanResult> scanResults, long timestamp);

    public abstract void onRequestError(RequestError error);
}
