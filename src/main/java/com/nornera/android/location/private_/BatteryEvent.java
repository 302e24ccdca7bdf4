/*
 * Records a battery snapshot as an Event: the info object passed in, a battery state code and a
 * power connection code set through chainable setters, and a creation time from the
 * LocationServices time provider. toMap turns these into a string-keyed map of Serializable
 * values. It adds a key only when its source is present or its code is recognised. equals and
 * hashCode compare the info and both codes but not the timestamp.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.Event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryEvent implements Event {

    // Status
    @VisibleForTesting
    int powerConnection;
    @VisibleForTesting
    int batteryState;

    // Info
    @VisibleForTesting
    BatteryInfo batteryInfo;

    // Timestamp
    private long timestamp;

    /**
     * The time is read once here, so it marks construction, not the later moment when the codes
     * are set.
     */
    public BatteryEvent(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;

        timestamp = LocationServices.getTimeProvider().currentTimeMillis();
    }

    /**
     * A null info leaves out "battery_info"; otherwise the info's map is copied into a HashMap,
     * which is Serializable. Codes other than 1 or 2 for battery state, and other than 3 or 4 for
     * power connection, add no key. For example, the default 0 for both gives a map with at most
     * "battery_info".
     */
    public Map<String, Serializable> toMap() {
        Map<String, Serializable> result = new HashMap<>();
        if (batteryInfo != null) {
            result.put("battery_info", new HashMap<>(batteryInfo.toMap()));
        }
        switch (batteryState) {
            case 1: // battery low
                result.put("battery_state", "low");
                break;
            case 2: // battery okay
                result.put("battery_state", "ok");
                break;
            default:
                break;
        }
        switch (powerConnection) {
            case 3: // power connected
                result.put("power_connected", "connected");
                break;
            case 4: // power disconnected
                result.put("power_connected", "disconnected");
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BatteryEvent that = (BatteryEvent) o;

        if (powerConnection != that.powerConnection) return false;
        if (batteryState != that.batteryState) return false;
        return batteryInfo != null ? batteryInfo.equals(that.batteryInfo) : that.batteryInfo == null;
    }

    @Override
    public int hashCode() {
        int result = batteryInfo != null ? batteryInfo.hashCode() : 0;
        result = 31 * result + powerConnection;
        result = 31 * result + batteryState;
        return result;
    }

    @Override
    public String toString() {
        return "BatteryEvent{" +
                "batteryInfo=" + batteryInfo.toString() +
                ", batteryConnection=" + describePowerConnection() +
                ", batteryState=" + describeBatteryState() +
                '}';
    }

    /**
     * Maps the same codes as toMap but to constant-style names, and any other code becomes an
     * empty string.
     */
    private String describeBatteryState() {
        return batteryState == 1 ? "BATTERY_LOW"
                : batteryState == 2 ? "BATTERY_OKAY"
                : "";
    }

    private String describePowerConnection() {
        return powerConnection == 3 ? "POWER_CONNECTED"
                : powerConnection == 4 ? "POWER_DISCONNECTED"
                : "";
    }

    /**
     * Returns this so both setters can be chained straight after the constructor.
     */
    public BatteryEvent setBatteryState(int batteryState) {
        this.batteryState = batteryState;
        return this;
    }

    public BatteryEvent setPowerConnection(int powerConnection) {
        this.powerConnection = powerConnection;
        return this;
    }

}
