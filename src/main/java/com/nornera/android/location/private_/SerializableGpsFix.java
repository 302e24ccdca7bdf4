/*
 * Carries a GpsFix in JSON form under the keys "lat" and "lng"; the GpsFix constructor copies both
 * coordinates, and toGpsFix makes a new GpsFix equal to the original.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.serialization.json.JsonableModel;

public class SerializableGpsFix extends JsonableModel {

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "lat")
    private double latitude;

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "lng")
    private double longitude;

    /**
     * Leaves both coordinates at 0.0.
     */
    public SerializableGpsFix() {
    }

    public SerializableGpsFix(@NonNull GpsFix gpsFix) {
        this.latitude = gpsFix.getLatitude();
        this.longitude = gpsFix.getLongitude();
    }

    public GpsFix toGpsFix() {
        return new GpsFix(latitude, longitude);
    }
}
