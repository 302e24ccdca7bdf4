/*
 * Pairs an optional Wi-Fi snapshot and an optional location scan with one timestamp, which is
 * stored as elapsedTimestamp. The four constructors cover each combination, and any scan not
 * passed stays null. The getters, equals, hashCode and toString all accept null scans. Two
 * fingerprints are equal only when the timestamp and both scans match, with null matching null.
 */
package com.nornera.android.location.private_;

public class OutdoorFingerprint {

    private EventLocation gpsScan;
    private VisitsSnapshot wifiScan;
    private long elapsedTimestamp;

    /**
     * Takes the Wi-Fi snapshot first and the location scan second, the reverse of the field order.
     */
    public OutdoorFingerprint(VisitsSnapshot wifiScan, EventLocation gpsScan, long timestamp) {
        this.gpsScan = gpsScan;
        this.wifiScan = wifiScan;
        this.elapsedTimestamp = timestamp;
    }

    public OutdoorFingerprint(VisitsSnapshot wifiScan, long timestamp) {
        this.wifiScan = wifiScan;
        this.elapsedTimestamp = timestamp;
    }

    public OutdoorFingerprint(EventLocation gpsScan, long timestamp) {
        this.gpsScan = gpsScan;
        this.elapsedTimestamp = timestamp;
    }

    public OutdoorFingerprint(long timestamp) {
        this.elapsedTimestamp = timestamp;
    }

    public EventLocation getGpsScan() {
        return gpsScan;
    }

    public VisitsSnapshot getWifiScan() {
        return wifiScan;
    }

    public long getElapsedTimestamp() {
        return elapsedTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OutdoorFingerprint that = (OutdoorFingerprint) o;

        if (elapsedTimestamp != that.elapsedTimestamp) return false;
        if (gpsScan != null ? !gpsScan.equals(that.gpsScan) : that.gpsScan != null) return false;
        return wifiScan != null ? wifiScan.equals(that.wifiScan) : that.wifiScan == null;
    }

    @Override
    public int hashCode() {
        int result = gpsScan != null ? gpsScan.hashCode() : 0;
        result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
        // The long timestamp is folded to an int by XOR of its high and low 32 bits before it is
        // mixed in.
        result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // A null scan prints as the text "null" instead of calling toString on it.
        return "OutdoorFingerprint{" +
                "gpsScan=" + (gpsScan != null ? gpsScan.toString() : "null") +
                ", wifiScan=" + (wifiScan != null ? wifiScan.toString() : "null") +
                ", elapsedTimestamp=" + elapsedTimestamp +
                '}';
    }

}
