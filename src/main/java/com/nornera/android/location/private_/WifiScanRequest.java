/*
 * Carries one Wi-Fi scan request to the scanner. Its only content is the handler that receives the
 * answer.
 */
package com.nornera.android.location.private_;

/**
 * Asks the Wi-Fi scanner for a scan.
 */
public class WifiScanRequest
{
    private final WifiScanHandler handler;

    public WifiScanRequest(WifiScanHandler handler)
    {
        this.handler = handler;
    }

    public WifiScanHandler getHandler()
    {
        return handler;
    }
}
