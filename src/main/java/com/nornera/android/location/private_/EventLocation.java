/*
 * Location snapshot (coordinates as a GpsFix, accuracy, time and an optional address) that
 * converts to and from the platform Location. fromLocation and the Builder set the fields once
 * through the private constructor, and setAddress is the only mutator afterwards. toLocation
 * rebuilds a network-provider Location from the coordinates, accuracy and time, so the address and
 * the original provider are lost in a round trip.
 */
package com.nornera.android.location.private_;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.nornera.android.location.models.SerializableAddress;

public class EventLocation {
    private GpsFix gpsFix;

    private float accuracy;

    private long timestamp;

    private SerializableAddress address;

    /**
     * The address is left null; callers add it later with setAddress.
     */
    public static EventLocation fromLocation(@NonNull Location location) {
        return new Builder()
                .setGpsFix(new GpsFix(location.getLatitude(), location.getLongitude()))
                .setAccuracy(location.getAccuracy())
                .setTimestamp(location.getTime())
                .build();
    }

    /**
     * eventLocation must carry a non-null GpsFix, since its latitude and longitude are read
     * directly. The provider is always the network provider, whatever produced the original fix.
     */
    public static Location toLocation(@NonNull EventLocation eventLocation) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(eventLocation.getGpsFix().getLatitude());
        location.setLongitude(eventLocation.getGpsFix().getLongitude());
        location.setAccuracy(eventLocation.getAccuracy());
        location.setTime(eventLocation.getTimestamp());
        return location;
    }

    private EventLocation(Builder builder) {
        gpsFix = builder.gpsFix;
        accuracy = builder.accuracy;
        timestamp = builder.timestamp;
        address = builder.address;
    }

    public GpsFix getGpsFix() {
        return gpsFix;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SerializableAddress getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventLocation that = (EventLocation) o;

        // All four fields take part, address included, so two locations that differ only in
        // address are unequal.
        return Float.compare(that.accuracy, accuracy) == 0
                && timestamp == that.timestamp
                && (gpsFix != null ? gpsFix.equals(that.gpsFix) : that.gpsFix == null)
                && (address != null ? address.equals(that.address) : that.address == null);
    }

    /**
     * Because setAddress changes a field used here, an object's hash changes when its address is
     * set, so set the address before storing the object in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = gpsFix != null ? gpsFix.hashCode() : 0;
        result = 31 * result + (accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GpsScan{" +
                "gpsFix=" + (gpsFix != null ? gpsFix.toString() : "null") +
                ", accuracy=" + accuracy +
                ", timestamp=" + timestamp +
                ", address=" + (address != null ? address.toString() : "null") +
                '}';
    }

    /**
     * The only field that can change after construction.
     */
    public void setAddress(SerializableAddress address) {
        this.address = address;
    }

    /**
     * Unset fields keep their defaults: null GpsFix and address, zero accuracy and zero timestamp.
     */
    public static class Builder {

        private GpsFix gpsFix;
        private float accuracy;
        private long timestamp;
        private SerializableAddress address;

        public Builder setGpsFix(GpsFix gpsFix) {
            this.gpsFix = gpsFix;
            return this;
        }

        public Builder setAccuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setAddress(SerializableAddress address) {
            this.address = address;
            return this;
        }

        public EventLocation build() {
            return new EventLocation(this);
        }
    }
}
