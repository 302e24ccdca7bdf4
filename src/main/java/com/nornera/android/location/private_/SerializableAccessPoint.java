/*
 * Carries an AccessPointMeasure in JSON form through JsonableModel field annotations, with short
 * keys such as "con", "auth" and "ap_ts". One constructor copies from a measure and
 * toAccessPointMeasure rebuilds one. All six fields pass both ways, so a round trip gives a
 * measure that equals the original.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.serialization.json.JsonableModel;

public class SerializableAccessPoint extends JsonableModel {

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "bssid")
    private String bssid;

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "ssid")
    private String ssid;

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "level")
    private int level;

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "con")
    private boolean connected;

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "auth")
    private boolean authenticated;

    /**
     * The keys define the JSON layout, so renaming one changes the format this class writes and
     * expects. The timestamp stays a nullable Long, as in the measure.
     */
    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "ap_ts")
    private Long timestamp;

    /**
     * Leaves every field at its Java default: null strings and timestamp, level 0, and both flags
     * false.
     */
    public SerializableAccessPoint() {
    }

    public SerializableAccessPoint(@NonNull AccessPointMeasure accessPointMeasure) {
        this.bssid = accessPointMeasure.getBssid();
        this.ssid = accessPointMeasure.getSsid();
        this.level = accessPointMeasure.getLevel();
        this.connected = accessPointMeasure.isConnected();
        this.authenticated = accessPointMeasure.isAuthenticated();
        this.timestamp = accessPointMeasure.getTimestamp();
    }

    public AccessPointMeasure toAccessPointMeasure() {
        return new AccessPointMeasure.Builder()
                .setBssid(bssid)
                .setSsid(ssid)
                .setLevel(level)
                .setConnected(connected)
                .setAuthenticated(authenticated)
                .setTimestamp(timestamp)
                .build();
    }
}
