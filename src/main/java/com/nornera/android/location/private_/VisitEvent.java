/*
 * Localization event that gathers Wi-Fi snapshots and location fixes under one creation time and
 * time zone. Three public constructors and a Builder fill the fields in different ways: the
 * no-argument and four-argument forms stamp the time from LocationServices' time provider, while
 * the Builder takes time and zone as given. Scans are appended afterwards, and the last appended
 * location is read back as the latest fix. Events are ordered by timestamp only, while equality
 * also checks both lists, time zone, type and the currentGps flag.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.location.LocationEvent;

import java.util.ArrayList;
import java.util.List;

public class VisitEvent implements LocationEvent, Comparable {

    @NonNull
    private List<VisitsSnapshot> wifiScanList;
    @NonNull
    private List<EventLocation> gpsScanList;
    private String eventTimeZone;
    @NonNull
    private String eventType;
    private long eventTimestamp;
    private boolean currentGps;

    public VisitEvent() {
        super();
        eventType = "localization";
        eventTimestamp = LocationServices.getTimeProvider().currentTimeMillis();
        eventTimeZone = LocationServices.getTimeProvider().getTimeZone();
        wifiScanList = new ArrayList<>();
        gpsScanList = new ArrayList<>();
    }

    /**
     * The lists are shared with the source event, not copied, so scans added to either event later
     * show up in both. currentGps is not carried over and stays false. A null source leaves the
     * fresh defaults from this().
     */
    public VisitEvent(VisitEvent visitEvent) {
        this();
        if (visitEvent != null) {
            wifiScanList = visitEvent.getWifiScanList();
            gpsScanList = visitEvent.getGpsScanList();
            eventTimeZone = visitEvent.getEventTimeZone();
            eventType = visitEvent.getEventType();
            eventTimestamp = visitEvent.getEventTimestamp();
        }
    }

    /**
     * The lists are stored as given, so the caller's lists back this event. currentGps comes from
     * the argument, not from whether any fix is present.
     */
    public VisitEvent(@NonNull List<VisitsSnapshot> wifiScanList, @NonNull List<EventLocation> gspScanList,
                      @NonNull String eventType, boolean currentGps) {
        this.wifiScanList = wifiScanList;
        this.gpsScanList = gspScanList;
        this.eventType = eventType;
        this.currentGps = currentGps;
        // Set the event properties from the time provider
        eventTimestamp = LocationServices.getTimeProvider().currentTimeMillis();
        eventTimeZone = LocationServices.getTimeProvider().getTimeZone();
    }

    /**
     * Null lists become empty ones, so the list methods never see null. Timestamp and time zone
     * are not taken from the time provider, so they stay 0 and null unless set on the builder, and
     * currentGps is false.
     */
    private VisitEvent(Builder builder) {
        wifiScanList = builder.wifiScanList != null ? builder.wifiScanList : new ArrayList<VisitsSnapshot>();
        gpsScanList = builder.gpsScanList != null ? builder.gpsScanList : new ArrayList<EventLocation>();
        eventType = builder.eventType;
        eventTimestamp = builder.eventTimestamp;
        eventTimeZone = builder.eventTimeZone;
    }

    @NonNull
    public List<VisitsSnapshot> getWifiScanList() {
        return wifiScanList;
    }

    @NonNull
    public List<EventLocation> getGpsScanList() {
        return gpsScanList;
    }

    public String getEventTimeZone() {
        return eventTimeZone;
    }

    @NonNull
    public String getEventType() {
        return eventType;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public boolean isCurrentGps() {
        return currentGps;
    }

    /**
     * Relies on append order: the most recently added fix is returned, or null when none has been
     * added.
     */
    @Nullable
    public EventLocation getLastGpsScan() {
        if (gpsScanList.isEmpty()) {
            return null;
        } else {
            return gpsScanList.get(gpsScanList.size() - 1);
        }
    }

    public void addWifiScan(VisitsSnapshot visitsSnapshot) {
        wifiScanList.add(visitsSnapshot);
    }

    public void addGpsScan(EventLocation eventLocation) {
        this.gpsScanList.add(eventLocation);
        // Marks the event as holding a current fix whenever a location is appended.
        this.currentGps = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitEvent that = (VisitEvent) o;

        // eventType is dereferenced, so it must be non-null in this event.
        return eventTimestamp == that.eventTimestamp
                && currentGps == that.currentGps
                && wifiScanList.equals(that.wifiScanList)
                && gpsScanList.equals(that.gpsScanList)
                && (eventTimeZone != null ? eventTimeZone.equals(that.eventTimeZone) : that.eventTimeZone == null)
                && eventType.equals(that.eventType);

    }

    @Override
    public int hashCode() {
        int result = wifiScanList.hashCode();
        result = 31 * result + gpsScanList.hashCode();
        result = 31 * result + (eventTimeZone != null ? eventTimeZone.hashCode() : 0);
        result = 31 * result + eventType.hashCode();
        result = 31 * result + (int) (eventTimestamp ^ (eventTimestamp >>> 32));
        result = 31 * result + (currentGps ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VisitEvent{" +
                "wifiScanList=" + wifiScanList +
                ", gpsScanList=" + gpsScanList +
                ", eventTimeZone='" + eventTimeZone + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                ", currentGps=" + currentGps +
                '}';
    }

    /**
     * Orders ascending by eventTimestamp; any object that is not a VisitEvent compares as equal
     * (0).
     */
    @Override
    public int compareTo(@NonNull Object o) {
        int result = 0;
        if (o instanceof VisitEvent) {
            VisitEvent event = (VisitEvent) o;
            result = Long.compare(eventTimestamp, event.eventTimestamp);
        }
        return result;
    }

    /**
     * eventType defaults to "localization", the same value the no-argument constructor uses.
     */
    public static class Builder {
        private List<VisitsSnapshot> wifiScanList;
        private List<EventLocation> gpsScanList;
        private String eventTimeZone;
        @NonNull
        private String eventType = "localization";
        private long eventTimestamp;

        public Builder setWifiScanList(List<VisitsSnapshot> wifiScanList) {
            this.wifiScanList = wifiScanList;
            return this;
        }

        public Builder setGpsScanList(List<EventLocation> gpsScanList) {
            this.gpsScanList = gpsScanList;
            return this;
        }

        public Builder setEventTimeZone(String eventTimeZone) {
            this.eventTimeZone = eventTimeZone;
            return this;
        }

        public Builder setEventType(@NonNull String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setEventTimestamp(long eventTimestamp) {
            this.eventTimestamp = eventTimestamp;
            return this;
        }

        public VisitEvent build() {
            return new VisitEvent(this);
        }
    }
}
