/*
 * Holds one immutable Wi-Fi access point reading: BSSID, SSID, signal level, an optional
 * timestamp, and connected and authenticated flags. Instances are made through the nested Builder,
 * whose values the private constructor copies field by field, or through the factories that read a
 * NetworkScanResult. equals and hashCode cover all six fields, so two readings of the same access
 * point that differ in level or timestamp are distinct values.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

public class AccessPointMeasure {

    private String bssid;
    private String ssid;
    private int level;
    /**
     * Boxed so it can be null when the source gives no time; equals, hashCode and toString all
     * accept null here.
     */
    private Long timestamp;
    private boolean connected;
    private boolean authenticated;

    /**
     * Maps one scan result field by field, and the authenticated flag comes from
     * isAuthenticationEnabled. The argument must not be null.
     */
    public static AccessPointMeasure fromWifiAccessPoint(@NonNull NetworkScanResult networkScanResult) {
        return new Builder()
                .setBssid(networkScanResult.getBssid())
                .setSsid(networkScanResult.getSsid())
                .setLevel(networkScanResult.getLevel())
                .setTimestamp(networkScanResult.getTimestamp())
                .setConnected(networkScanResult.isConnected())
                .setAuthenticated(networkScanResult.isAuthenticationEnabled())
                .build();
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input: three results with
     * one null give two measures. The collection itself must not be null, and an empty one yields
     * an empty ArrayList.
     */
    public static Collection<AccessPointMeasure> fromWifiAccessPoints(@NonNull Collection<NetworkScanResult> networkScanResults) {
        Collection<AccessPointMeasure> accessPointMeasures = new ArrayList<>();
        for (NetworkScanResult networkScanResult : networkScanResults) {
            if (networkScanResult != null) {
                accessPointMeasures.add(fromWifiAccessPoint(networkScanResult));
            }
        }
        return accessPointMeasures;
    }

    /**
     * Only the Builder calls this. It copies the builder's current values, so changing the builder
     * afterwards does not affect this object.
     */
    private AccessPointMeasure(Builder builder) {
        bssid = builder.bssid;
        ssid = builder.ssid;
        level = builder.level;
        timestamp = builder.timestamp;
        connected = builder.connected;
        authenticated = builder.authenticated;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessPointMeasure that = (AccessPointMeasure) o;

        if (level != that.level) return false;
        if (connected != that.connected) return false;
        if (authenticated != that.authenticated) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;
        return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the multiplier 31. Null strings and
        // a null timestamp count as 0, and the booleans count as 1 or 0.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticated ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccessPointMeasure{" +
                "bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", level=" + level +
                ", timestamp=" + timestamp +
                ", connected=" + connected +
                ", authenticated=" + authenticated +
                '}';
    }

    /**
     * Unset fields keep Java defaults: null strings and timestamp, level 0, and both flags false.
     * Each setter returns the builder so calls can chain, and each build call makes a new instance
     * from the current values.
     */
    public static class Builder {

        private String bssid;
        private String ssid;
        private int level;
        private Long timestamp;
        private boolean connected;
        private boolean authenticated;

        public Builder setBssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setConnected(boolean connected) {
            this.connected = connected;
            return this;
        }

        public Builder setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
            return this;
        }

        public AccessPointMeasure build() {
            return new AccessPointMeasure(this);
        }
    }
}
