/*
 * Immutable circular geofence description that can be built from a server JSON fence, sent between
 * components as a Parcel, and converted into a Play Services Geofence. The JSON constructor turns
 * the relative ttl into an absolute expiration time. toGeofence turns that time back into a
 * duration measured from the current moment. Poll rates, monitored indoor ids and the
 * visit-tracking flag are carried along but are not used by the conversion.
 */
package in.ubee.api.ads.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleGeofence implements Parcelable {

    /**
     * Five minutes, 300000 ms, passed as the notification responsiveness of every built Geofence.
     */
    private static final int RESPONSIVENESS_MILLIS = (int) TimeUnit.MINUTES.toMillis(5);

    public final int type;

    public final String category;
    public final String id;
    public final double latitude;
    public final double longitude;
    public final double radius;
    /**
     * Absolute epoch milliseconds, not a duration.
     */
    public final long expirationDate;
    public final long inPollRate;
    public final long outPollRate;
    public final int transitionTypes;
    public final List<String> monitoredRetailIds;
    public final boolean trackTransition;

    SimpleGeofence(int type, String category, String id,
                           double latitude, double longitude, double radius, long expirationDate,
                           long inPollRate, long outPollRate, int transitionTypes, boolean trackTransition, List<String> monitoredRetailIds) {
        this.type = type;
        this.category = category;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDate = expirationDate;
        this.inPollRate = inPollRate;
        this.outPollRate = outPollRate;
        this.transitionTypes = transitionTypes;
        // A null list becomes an empty one, so monitoredRetailIds is never null.
        this.monitoredRetailIds = monitoredRetailIds == null ? new ArrayList<>() : monitoredRetailIds;
        this.trackTransition = trackTransition;
    }


    public SimpleGeofence(int type, int transitionTypes, JSONObject jsonFence) throws JSONException {
        this.type = type;
        this.transitionTypes = transitionTypes;
        // randomId() runs even when an id is present; a fence without an id gets a fresh UUID, so
        // the same JSON parsed twice yields different ids.
        this.id = jsonFence.optString("id", randomId());
        // only type 1 fences carry a category
        this.category = type == 1 ? jsonFence.getString("category") : null;
        // lat, lng, radius and ttl are required; a missing or non-numeric value throws
        // JSONException.
        this.latitude = jsonFence.getDouble("lat");
        this.longitude = jsonFence.getDouble("lng");
        this.radius = jsonFence.getDouble("radius");
        // For example, a ttl of 3600000 parsed at time T gives an expiration of T + 3600000.
        this.expirationDate = System.currentTimeMillis() + jsonFence.getLong("ttl");
        // Missing poll rates default to 0.
        this.inPollRate = jsonFence.optLong("in_poll_rate");
        this.outPollRate = jsonFence.optLong("out_poll_rate");
        this.monitoredRetailIds = new ArrayList<>();
        JSONArray indoorIdsArray = jsonFence.optJSONArray("indoor_ids");
        if (indoorIdsArray != null) {
            for (int i = 0; i < indoorIdsArray.length(); i++) {
                monitoredRetailIds.add(indoorIdsArray.getString(i));
            }
        }
        this.trackTransition = jsonFence.optBoolean("register_visit", false);
    }

    public Geofence toGeofence() {
        // Expiration is recomputed from now, so a fence created with a one-hour ttl and converted
        // 20 minutes later expires 40 minutes after conversion; the radius is narrowed to float.
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(transitionTypes)
                .setCircularRegion(latitude, longitude, (float) radius)
                .setExpirationDuration(expirationDate - System.currentTimeMillis())
                .setNotificationResponsiveness(RESPONSIVENESS_MILLIS)
                .build();
    }

    static String randomId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since values are read back
        // by position.
        dest.writeInt(type);
        dest.writeString(category);
        dest.writeString(id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeLong(expirationDate);
        dest.writeLong(inPollRate);
        dest.writeLong(outPollRate);
        dest.writeInt(transitionTypes);
        // The boolean is written as an int and read back as true for any non-zero value.
        dest.writeInt(trackTransition ? 1 : 0);
        dest.writeStringList(monitoredRetailIds);
    }

    private SimpleGeofence(Parcel p) {
        type = p.readInt();
        category = p.readString();
        id = p.readString();
        latitude = p.readDouble();
        longitude = p.readDouble();
        radius = p.readDouble();
        expirationDate = p.readLong();
        inPollRate = p.readLong();
        outPollRate = p.readLong();
        transitionTypes = p.readInt();
        trackTransition = p.readInt() != 0;
        // readStringList fills an existing list, so one is created first.
        monitoredRetailIds = new ArrayList<>();
        p.readStringList(monitoredRetailIds);
    }

    @Override
    public String toString() {
        return "SimpleGeofence{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", expirationDate=" + expirationDate +
                ", inPollRate=" + inPollRate +
                ", outPollRate=" + outPollRate +
                ", transitionTypes=" + transitionTypes +
                ", monitoredRetailIds=" + monitoredRetailIds +
                ", trackTransition=" + trackTransition +
                '}';
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<SimpleGeofence> CREATOR = new Creator<SimpleGeofence>() {
        @Override
        public SimpleGeofence createFromParcel(Parcel p) {
            return new SimpleGeofence(p);
        }

        @Override
        public SimpleGeofence[] newArray(int size) {
            return new SimpleGeofence[size];
        }
    };
}
