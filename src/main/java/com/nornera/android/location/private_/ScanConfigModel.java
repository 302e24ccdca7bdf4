/*
 * Holds the scan settings parsed from JSON as nullable boxed values and converts them into a
 * ScanConfig through its builder. Keys that are missing stay null and therefore become ScanConfig
 * defaults.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.serialization.json.JsonableModel;

public class ScanConfigModel extends JsonableModel
{

    @JsonField(key = "gps_prov_enabled")
    Boolean gpsProviderEnabled;

    @JsonField(key = "gps_scan_timeout")
    Long gpsScanTimeout;

    @JsonField(key = "net_prov_enabled")
    Boolean networkProviderEnabled;

    @JsonField(key = "wifi_scan_timeout")
    Long wifiScanTimeout;

    public ScanConfigModel()
    {
        super();
    }

    /**
     * Null values pass through to the builder unchanged and become defaults there.
     */
    public ScanConfig toScanConfig()
    {
        return new ScanConfig.ScanConfigBuilder()
                .setGpsScanTimeout(gpsScanTimeout)
                .setGpsProviderEnabled(gpsProviderEnabled)
                .setNetworkProviderEnabled(networkProviderEnabled)
                .setWifiScanTimeout(wifiScanTimeout)
                .build();
    }

    /**
     * Setting every value to null makes the next toScanConfig give the default ScanConfig.
     */
    public void clear()
    {
        gpsScanTimeout = null;
        gpsProviderEnabled = null;
        networkProviderEnabled = null;
        wifiScanTimeout = null;
    }
}
