/*
 * Immutable set of scan settings: the GPS and Wi-Fi scan timeouts in milliseconds and whether the
 * GPS and network providers are used. It is built either with the defaults, through
 * resetToDefaults, or from ScanConfigBuilder, whose null values fall back to the same defaults.
 * The defaults are a 30 000 ms GPS timeout, a 15 000 ms Wi-Fi timeout, GPS off and network on.
 * resetToDefaults is protected and is called by LocationConfig.reset to reuse an instance.
 */
package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

/**
 * Configurations of scanning services. This configurations can control the scanning timeout and the scanning method.
 */
public final class ScanConfig
{

    /**
     * This is 30 000 ms, and the Wi-Fi default below is 15 000 ms.
     */
    public final static long DEFAULT_GPS_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);
    public final static long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    private long gpsScanTimeout;
    private boolean gpsProviderEnabled;
    private boolean networkProviderEnabled;
    private long wifiScanTimeout;

    /**
     * Each null builder value picks its default. For example, a builder with only a Wi-Fi timeout
     * of 5000 gives a GPS timeout of 30000, GPS off, network on and a Wi-Fi timeout of 5000.
     */
    private ScanConfig(ScanConfigBuilder builder)
    {
        gpsScanTimeout = (null != builder.gpsScanTimeout) ? builder.gpsScanTimeout : DEFAULT_GPS_SCAN_TIMEOUT;
        gpsProviderEnabled = (null != builder.gpsProviderEnabled) ? builder.gpsProviderEnabled : false;
        networkProviderEnabled = (null != builder.networkProviderEnabled) ? builder.networkProviderEnabled : true;
        wifiScanTimeout = (null != builder.wifiScanTimeout) ? builder.wifiScanTimeout : DEFAULT_WIFI_SCAN_TIMEOUT;
    }

    /**
     * Creates a config with default values.
     */
    public ScanConfig(){
        resetToDefaults();
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }


    /**
     * These values must stay the same as the fallbacks in the builder constructor, or a reset
     * config and an empty built config would no longer be equal.
     */
    protected void resetToDefaults(){
        wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;
        gpsScanTimeout = DEFAULT_GPS_SCAN_TIMEOUT;
        networkProviderEnabled = true;
        gpsProviderEnabled = false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ScanConfig that = (ScanConfig) o;

        // All four fields take part, matching hashCode.
        return gpsScanTimeout == that.gpsScanTimeout
                && gpsProviderEnabled == that.gpsProviderEnabled
                && networkProviderEnabled == that.networkProviderEnabled
                && wifiScanTimeout == that.wifiScanTimeout;
    }

    @Override
    public int hashCode()
    {
        // Folds the upper 32 bits of each long into the lower ones, the same way Long.hashCode
        // does, before the 31-multiplier combining.
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "ScanConfig{" +
                "gpsScanTimeout=" + gpsScanTimeout +
                ", gpsProviderEnabled=" + gpsProviderEnabled +
                ", networkProviderEnabled=" + networkProviderEnabled +
                ", wifiScanTimeout=" + wifiScanTimeout +
                '}';
    }

    /**
     * Boxed fields keep "not set" (null) apart from false or 0, so only values that were really
     * given override the defaults.
     */
    public static class ScanConfigBuilder
    {
        private Long gpsScanTimeout;
        private Boolean gpsProviderEnabled;
        private Boolean networkProviderEnabled;
        private Long wifiScanTimeout;

        public ScanConfigBuilder setGpsScanTimeout(Long gpsScanTimeout)
        {
            this.gpsScanTimeout = gpsScanTimeout;
            return this;
        }

        public ScanConfigBuilder setGpsProviderEnabled(Boolean gpsProviderEnabled)
        {
            this.gpsProviderEnabled = gpsProviderEnabled;
            return this;
        }

        public ScanConfigBuilder setNetworkProviderEnabled(Boolean networkProviderEnabled)
        {
            this.networkProviderEnabled = networkProviderEnabled;
            return this;
        }

        public ScanConfigBuilder setWifiScanTimeout(Long wifiScanTimeout)
        {
            this.wifiScanTimeout = wifiScanTimeout;
            return this;
        }

        public ScanConfig build()
        {
            return new ScanConfig(this);
        }

    }
}
