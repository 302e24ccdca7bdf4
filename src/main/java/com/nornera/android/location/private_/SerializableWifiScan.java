/*
 * Carries a VisitsSnapshot in JSON form, with its access point measures as serializable access
 * points under "ap_measures" and its timestamp under "ts".
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.ArrayList;
import java.util.Collection;

public class SerializableWifiScan extends JsonableModel {

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "ap_measures")
    private Collection<SerializableAccessPoint> accessPoints;

    @SuppressWarnings("unused")
    @JsonableModel.JsonField(key = "ts")
    private long timestamp;

    public SerializableWifiScan() {
    }

    /**
     * Null measures in the snapshot are skipped, so a snapshot with four measures, one of them
     * null, stores three.
     */
    public SerializableWifiScan(@NonNull VisitsSnapshot visitsSnapshot) {
        this.accessPoints = new ArrayList<>();
        for (AccessPointMeasure apMeasure : visitsSnapshot.getAccessPointMeasures()) {
            if (apMeasure != null) {
                accessPoints.add(new SerializableAccessPoint(apMeasure));
            }
        }
        this.timestamp = visitsSnapshot.getTimestamp();
    }

    public VisitsSnapshot toWifiScan() {
        // The no-arg constructor leaves this list null. It is replaced with an empty list here, so
        // such an instance gives a snapshot with no measures.
        if (accessPoints == null) accessPoints = new ArrayList<>();
        Collection<AccessPointMeasure> accessPointMeasures = new ArrayList<>();
        for (SerializableAccessPoint serializableAccessPoint : accessPoints) {
            accessPointMeasures.add(serializableAccessPoint.toAccessPointMeasure());
        }
        return new VisitsSnapshot(accessPointMeasures, timestamp);
    }
}
