/*
 * Converts a VisitEvent to and from a JSON model. Its Wi-Fi and GPS scan lists become lists of
 * serializable scans, stored with the time zone, event type and event timestamp. Objects can be
 * created empty, from a JSONObject or from a VisitEvent, and toLocationEvent rebuilds a VisitEvent
 * by converting each stored scan back.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SerializableLocationEvent extends JsonableModel {

    @SuppressWarnings("unused")
    @JsonField(key = "wifi_scans")
    @NonNull
    private List<SerializableWifiScan> wifiScans;

    @SuppressWarnings("unused")
    @JsonField(key = "gps_scans")
    @NonNull
    private List<SerializableGpsScan> gpsScans;

    @SuppressWarnings("unused")
    @JsonField(key = "time_zone")
    private String timeZone;

    @SuppressWarnings("unused")
    @JsonField(key = "event_type")
    private String eventType;

    @SuppressWarnings("unused")
    @JsonField(key = "event_ts")
    private long timestamp;

    public SerializableLocationEvent() {
        wifiScans = new ArrayList<>();
        gpsScans = new ArrayList<>();
    }

    /**
     * Calls this() first so both lists already exist, empty, before parseFromJSON runs. A mapping
     * failure surfaces as InvalidMappingException.
     */
    public SerializableLocationEvent(@NonNull JSONObject jsonObject) throws InvalidMappingException {
        this();
        parseFromJSON(jsonObject);
    }

    public SerializableLocationEvent(@NonNull VisitEvent visitEvent) {
        // New lists of new serializable scans are built here, so later changes to the event's
        // lists do not reach this model.
        List<SerializableWifiScan> wifiScans = new ArrayList<>();
        List<SerializableGpsScan> gpsScans = new ArrayList<>();
        for (VisitsSnapshot wifiScan : visitEvent.getWifiScanList()) {
            wifiScans.add(new SerializableWifiScan(wifiScan));
        }
        for (EventLocation gpsScan : visitEvent.getGpsScanList()) {
            gpsScans.add(new SerializableGpsScan(gpsScan));
        }
        this.wifiScans = wifiScans;
        this.gpsScans = gpsScans;
        this.timeZone = visitEvent.getEventTimeZone();
        this.eventType = visitEvent.getEventType();
        this.timestamp = visitEvent.getEventTimestamp();
    }

    /**
     * Each call builds new lists and a new VisitEvent, and the scans keep their stored order.
     */
    public VisitEvent toLocationEvent() {
        List<VisitsSnapshot> wifiScans = new ArrayList<>();
        List<EventLocation> gpsScans = new ArrayList<>();
        for (SerializableWifiScan wifiScan : this.wifiScans) {
            wifiScans.add(wifiScan.toWifiScan());
        }
        for (SerializableGpsScan gpsScan : this.gpsScans) {
            gpsScans.add(gpsScan.toGpsScan());
        }
        return new VisitEvent.Builder()
                .setWifiScanList(wifiScans)
                .setGpsScanList(gpsScans)
                .setEventTimestamp(timestamp)
                .setEventTimeZone(timeZone)
                .setEventType(eventType)
                .build();
    }
}
