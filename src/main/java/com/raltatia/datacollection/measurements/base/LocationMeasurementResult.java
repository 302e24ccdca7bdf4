/*
 * Holds one location fix plus the settings flags and turns them into database columns. setLocation
 * also records the fix and its time in static fields, so getLastKnownResult can rebuild a result
 * from the newest fix any instance received. The first five SaveableField constants are filled by
 * position from the fix, and the two flags are written by name after them.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.location.Location;

import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.DbUtils;

/**
 * A location fix and the state of the device's location settings. The last fix of any
 * measurement is kept for the process.
 */
public class LocationMeasurementResult implements Saveable {

    /**
     * Shared by every instance and overwritten on each setLocation; null until the first one.
     */
    private static Location lastResult;
    private static long lastResultTime;

    public Location location;
    long locationTime;
    boolean locationEnabled;
    Boolean balancedPowerPreferred;
    private boolean mockLocationEnabled;

    public enum SaveableField implements DbField {
        LOC_LAT(Double.class), LOC_LNG(Double.class), LOC_ACCURACY(Float.class), LOC_PROVIDER(String.class),
        LOC_TIME(Long.class), LOC_ENABLED(Boolean.class), LOC_MOCK_ENABLED(Boolean.class);

        final Class type;

        SaveableField(Class type) {
            this.type = type;
        }

        @Override
        public final Class getType() {
            return type;
        }
    }

    public static Location getLastResult() {
        return lastResult;
    }

    /**
     * A result holding the last fix, if there is one.
     */
    public static LocationMeasurementResult getLastKnownResult() {
        LocationMeasurementResult result = new LocationMeasurementResult();
        if (lastResult != null) {
            // The copied time is the one given to setLocation. toContentValues saves the fix's own
            // getTime as LOC_TIME, not this value.
            result.setLocation(lastResult, lastResultTime);
        }
        return result;
    }

    void setMockLocationEnabled(boolean enabled) {
        mockLocationEnabled = enabled;
    }

    void setLocation(Location location, long time) {
        this.location = location;
        this.locationTime = time;
        // Every call replaces the process-wide last fix, even with a null location, which clears
        // it for getLastKnownResult.
        lastResult = location;
        lastResultTime = time;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // The five entries line up by index with LOC_LAT through LOC_TIME, so reordering the enum
        // moves values into the wrong columns. With no fix, all five are null, and accuracy is
        // null when the fix has none.
        Object[] v = location == null ? new Object[]{null, null, null, null, null}
                : new Object[]{location.getLatitude(), location.getLongitude(),
                location.hasAccuracy() ? location.getAccuracy() : null, location.getProvider(), location.getTime()};
        for (int i = 0; i < v.length; i++) {
            DbUtils.putValue(values, SaveableField.values()[i].getColumnName(), v[i]);
        }
        // The settings flags are written whether or not there is a fix.
        DbUtils.putValue(values, SaveableField.LOC_ENABLED.getColumnName(), locationEnabled);
        DbUtils.putValue(values, SaveableField.LOC_MOCK_ENABLED.getColumnName(), mockLocationEnabled);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }
}
