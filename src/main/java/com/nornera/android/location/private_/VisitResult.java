/*
 * Holds a set of places and an event type string as a value, built through the nested Builder,
 * with equals and hashCode over both fields.
 */
package com.nornera.android.location.private_;

import java.util.Set;

public class VisitResult {

    private Set<Place> places;
    private String eventType;

    /**
     * Public, but it takes a Builder and copies the builder's references, so the places set is
     * shared, not copied.
     */
    public VisitResult(Builder builder) {
        places = builder.places;
        eventType = builder.eventType;
    }

    public Set<Place> getPlaces() {
        return places;
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitResult that = (VisitResult) o;

        if (places != null ? !places.equals(that.places) : that.places != null)
            return false;
        return eventType != null ? eventType.equals(that.eventType) : that.eventType == null;
    }

    @Override
    public int hashCode() {
        int result = places != null ? places.hashCode() : 0;
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VisitResult{" +
                "placeSet=" + places +
                ", eventType=" + eventType +
                '}';
    }

    /**
     * Unset fields stay null; a null places set equals only null and hashes as 0. Setters chain,
     * and each build call makes a new VisitResult.
     */
    public static class Builder {

        private Set<Place> places;
        private String eventType;

        public Builder setPlaces(Set<Place> places) {
            this.places = places;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public VisitResult build(){
            return new VisitResult(this);
        }
    }
}
