/*
 * Describes a place result with an id, a name, a set of labels and an integer reliability. The
 * constructor is private, so the nested Builder is the only way to create one. The constructor
 * copies the builder's values but keeps the labels set by reference. Later changes to that set
 * therefore show through getLabels and change equals and hashCode.
 */
package com.nornera.android.location.private_;

import java.util.Set;

public class Place {

    private String id;
    private String name;
    private Set<String> labels;
    private int reliability;

    private Place(Builder builder) {
        id = builder.id;
        name = builder.name;
        labels = builder.labels;
        reliability = builder.reliability;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public int getReliability() {
        return reliability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Place placeResult = (Place) o;

        if (reliability != placeResult.reliability) return false;
        if (id != null ? !id.equals(placeResult.id) : placeResult.id != null) return false;
        if (name != null ? !name.equals(placeResult.name) : placeResult.name != null)
            return false;
        return labels != null ? labels.equals(placeResult.labels) : placeResult.labels == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // A null labels set counts as 0. A set's hash depends on its contents, so a Place stored
        // in a hash collection should not have its labels changed.
        result = 31 * result + (labels != null ? labels.hashCode() : 0);
        result = 31 * result + reliability;
        return result;
    }

    @Override
    public String toString() {
        return "Place{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", labelSet=" + labels +
                ", reliability=" + reliability +
                '}';
    }

    /**
     * Fields left unset stay null, and reliability stays 0. Setters return the builder for
     * chaining, and each build call makes a new Place from the current values.
     */
    public static class Builder {

        private String id;
        private String name;
        private Set<String> labels;
        private int reliability = 0;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLabels(Set<String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder setReliability(int reliability) {
            this.reliability = reliability;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
