/*
 * An immutable pair of a scan's network list and its timestamp. The list reference is stored as
 * given.
 */
package com.nornera.android.location.private_;

import java.util.List;

/**
 * The networks of one Wi-Fi scan and the time they were read.
 */
public class WifiScanResults
{
    /**
     * The constructor stores this reference without copying it, so changes to the caller's list
     * show through.
     */
    private final List<NetworkScanResult> results;
    private final long timestamp;

    public WifiScanResults(List<NetworkScanResult> results, long timestamp)
    {
        this.results = results;
        this.timestamp = timestamp;
    }

    public List<NetworkScanResult> getResults()
    {
        return results;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
