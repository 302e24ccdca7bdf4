/*
 * Holds the ten settings of one geofence as a value that never changes after construction, built
 * through the nested Builder. A caller takes Geofence.builder(), calls setters in any order, then
 * build() copies every builder field into the final fields. Any field that was never set stays
 * null, because all fields are boxed types. equals and hashCode cover all ten fields null-safely,
 * so two geofences read back from GeofenceDatabase with the same values compare equal and hash
 * alike.
 */
package com.nornera.android.location.private_;

public class Geofence
{

    /**
     * The ten fields have no constraint of their own: any value the builder held, including null,
     * is kept as is.
     */
    private final String geofenceId;

    private final Double latitude;

    private final Double longitude;

    private final Double radius;

    private final Long expirationDate;

    private final Integer transitionTypes;

    private final Integer monitoredTransition;

    private final Integer initialTrigger;

    private final Integer loiteringDelay;

    private final Integer respDelay;

    /**
     * Private, so build() is the only way to create an instance. The builder's values are copied
     * once, so later changes to the builder do not reach a Geofence already built.
     */
    private Geofence(Builder builder)
    {
        geofenceId = builder.geofenceId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDate = builder.expirationDate;
        transitionTypes = builder.transitionTypes;
        initialTrigger = builder.initialTrigger;
        monitoredTransition = builder.monitoredTransition;
        loiteringDelay = builder.loiteringDelay;
        respDelay = builder.respDelay;
    }

    public String getGeofenceId()
    {
        return geofenceId;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public Double getRadius()
    {
        return radius;
    }

    public Long getExpirationDate()
    {
        return expirationDate;
    }

    public Integer getTransitionTypes()
    {
        return transitionTypes;
    }

    public Integer getInitialTrigger()
    {
        return initialTrigger;
    }

    public Integer getMonitoredTransition()
    {
        return monitoredTransition;
    }

    public Integer getLoiteringDelay()
    {
        return loiteringDelay;
    }

    public Integer getRespDelay()
    {
        return respDelay;
    }

    /**
     * Mutable and reusable: each build() makes a new Geofence from the values held at that moment.
     * Its fields are public, so they can also be assigned directly, bypassing the setters.
     */
    public static class Builder
    {
        public String geofenceId;

        public Double latitude;

        public Double longitude;

        public Double radius;

        public Long expirationDate;

        public Integer transitionTypes;

        public Integer monitoredTransition;

        public Integer initialTrigger;

        public Integer loiteringDelay;

        public Integer respDelay;

        public Geofence build()
        {
            return new Geofence(this);
        }

        /**
         * The only setter that takes a reference type, so it is the only one through which null
         * can be stored.
         */
        public Builder setGeofenceId(String geofenceId)
        {
            this.geofenceId = geofenceId;
            return this;
        }

        /**
         * Setters take primitives and autobox them, so a field set through a setter is never null.
         * Only a field left untouched, or assigned directly, stays null.
         */
        public Builder setLatitude(double latitude)
        {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude)
        {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(double radius)
        {
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDate(long expirationDate)
        {
            this.expirationDate = expirationDate;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes)
        {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setMonitoredTransition(int monitoredTransition)
        {
            this.monitoredTransition = monitoredTransition;
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger)
        {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay)
        {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setRespDelay(int respDelay)
        {
            this.respDelay = respDelay;
            return this;
        }
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public boolean equals(Object o)
    {
        // equals requires the exact same class, so an instance of a subclass never equals a plain
        // Geofence. Each field is compared null-safely: both null counts as equal, and only one
        // null counts as different.
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Geofence geofence = (Geofence) o;

        if (geofenceId != null ? !geofenceId.equals(geofence.geofenceId) : geofence.geofenceId != null)
        {
            return false;
        }
        // Double.equals compares bit patterns, so 0.0 and -0.0 are different here, while two NaN
        // values are equal. This differs from == on primitive doubles.
        if (latitude != null ? !latitude.equals(geofence.latitude) : geofence.latitude != null)
        {
            return false;
        }
        if (longitude != null ? !longitude.equals(geofence.longitude) : geofence.longitude != null)
        {
            return false;
        }
        if (radius != null ? !radius.equals(geofence.radius) : geofence.radius != null)
        {
            return false;
        }
        if (expirationDate != null ? !expirationDate.equals(geofence.expirationDate) : geofence.expirationDate != null)
        {
            return false;
        }
        if (transitionTypes != null ? !transitionTypes.equals(geofence.transitionTypes) : geofence.transitionTypes != null)
        {
            return false;
        }
        if (initialTrigger != null ? !initialTrigger.equals(geofence.initialTrigger) : geofence.initialTrigger != null)
        {
            return false;
        }
        if (monitoredTransition != null ? !monitoredTransition.equals(geofence.monitoredTransition) : geofence.monitoredTransition != null)
        {
            return false;
        }
        if (loiteringDelay != null ? !loiteringDelay.equals(geofence.loiteringDelay) : geofence.loiteringDelay != null)
        {
            return false;
        }
        // The last field returns its comparison directly instead of falling through to a final
        // return true.
        return respDelay != null ? respDelay.equals(geofence.respDelay) : geofence.respDelay == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal geofences always give equal hashes. A null
        // field adds 0. For example, a geofence with only geofenceId set hashes to id.hashCode()
        // multiplied by 31 nine times, wrapping on int overflow.
        int result = geofenceId != null ? geofenceId.hashCode() : 0;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (radius != null ? radius.hashCode() : 0);
        result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
        result = 31 * result + (transitionTypes != null ? transitionTypes.hashCode() : 0);
        result = 31 * result + (initialTrigger != null ? initialTrigger.hashCode() : 0);
        result = 31 * result + (monitoredTransition != null ? monitoredTransition.hashCode() : 0);
        result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
        result = 31 * result + (respDelay != null ? respDelay.hashCode() : 0);
        return result;
    }
}
