/*
 * Carries an EventLocation in JSON form. Accuracy and timestamp are stored directly, while the GPS
 * fix and the address go through their own serializable models.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.serialization.json.JsonableModel;

public class SerializableGpsScan extends JsonableModel {

    @SuppressWarnings("unused")
    @JsonField(key = "gps_acc")
    private float accuracy;

    @SuppressWarnings("unused")
    @JsonField(key = "gps_ts")
    private long timestamp;

    @SuppressWarnings("unused")
    @JsonField(key = "gps_fix")
    private SerializableGpsFix gpsFix;

    @SuppressWarnings("unused")
    @JsonField(key = "address")
    private SerializableAddressModel address;

    public SerializableGpsScan() {
    }

    public SerializableGpsScan(@NonNull EventLocation eventLocation) {
        accuracy = eventLocation.getAccuracy();
        timestamp = eventLocation.getTimestamp();
        // A missing fix or address leaves the field null, so it is also absent when converting
        // back.
        if (eventLocation.getGpsFix() != null) {
            gpsFix = new SerializableGpsFix(eventLocation.getGpsFix());
        }
        if (eventLocation.getAddress() != null) {
            address = new SerializableAddressModel(eventLocation.getAddress());
        }
    }

    /**
     * Rebuilds through EventLocation.Builder. setGpsFix and setAddress run only for parts that are
     * present, so otherwise the builder's own defaults apply.
     */
    public EventLocation toGpsScan() {
        EventLocation.Builder builder = new EventLocation.Builder()
                .setAccuracy(accuracy)
                .setTimestamp(timestamp);
        if (gpsFix != null) {
            builder.setGpsFix(gpsFix.toGpsFix());
        }
        if (address != null) {
            builder.setAddress(address.toAddress());
        }
        return builder.build();
    }
}
