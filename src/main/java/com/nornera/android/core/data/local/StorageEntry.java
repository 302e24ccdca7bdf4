package com.nornera.android.core.data.local;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The storage entry for a given feature. It is composed by a list of timestamps and one of values
 * in the same indexes.
 */
public class StorageEntry
{

    /**
     * A timestamp for each entry insertion.
     */
    private List<Long> timestamps;

    /**
     * The values of the entries.
     */
    private List<Map<String, Serializable>> values;

    /**
     * Constructor for the storage entry.
     */
    public StorageEntry() {
        this.timestamps = new ArrayList<>();
        this.values = new ArrayList<>();
    }

    /**
     * Adds values with their timestamp.
     *
     * @param timestamp the timestamp
     * @param values the values
     */
    public void add(long timestamp, Map<String, Serializable> values) {
        this.timestamps.add(timestamp);
        this.values.add(values);
    }

    /**
     * Gets the stored values.
     *
     * @return the list of values, in the same order as the timestamps.
     */
    public List<Map<String, Serializable>> getValuesList() {
        return values;
    }

    /**
     * Gets the stored timestamps.
     *
     * @return the list of timestamps, in the same order as the values.
     */
    public List<Long> getTimestampsList() {
        return timestamps;
    }

    /**
     * Gets the timestamp stored for the given values.
     *
     * @param values the values
     * @return the timestamp of the values, or -1 if they are not stored.
     */
    public long getTimestampFromValues(Map<String, Serializable> values) {
        // Lookup is by equals, so for duplicate maps the timestamp of the first match is returned.
        int indexOf = this.values.indexOf(values);
        return indexOf > -1 ? timestamps.get(indexOf) : -1;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        StorageEntry that = (StorageEntry) o;

        if(timestamps != null ? !timestamps.equals(that.timestamps) : that.timestamps != null) {
            return false;
        }
        return values != null ? values.equals(that.values) : that.values == null;

    }

    @Override
    public int hashCode() {
        int result = timestamps != null ? timestamps.hashCode() : 0;
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StorageEntry{" +
                "mTimestampsList=" + timestamps +
                ", mValuesList=" + values +
                '}';
    }
}
