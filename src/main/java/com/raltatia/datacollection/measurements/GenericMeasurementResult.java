/*
 * Collects a name and at most one sub-result per class. toContentValues writes the name, then lets
 * each sub-result add its own fields into the same ContentValues. putSessionValues does the same
 * for session data and requires every sub-result to be a SessionSaveable. Builder gathers
 * sub-results keyed by their runtime class before construction.
 */
package com.raltatia.datacollection.measurements;

import android.content.ContentValues;

import com.raltatia.datacollection.annotations.Expose;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.measurements.templates.SessionSaveable;
import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.HashMap;

@Expose
public class GenericMeasurementResult implements Saveable, SessionSaveable {
    private static final String TAG = GenericMeasurementResult.class.getSimpleName();
    protected String name = "";
    protected HashMap<Class, Saveable> subResults;

    public GenericMeasurementResult() {
        subResults = new HashMap<Class, Saveable>();
    }

    protected GenericMeasurementResult(Builder builder) {
        name = builder.name;
        // The builder's map is taken over by reference, so later addSubResult calls on the same
        // builder change this result.
        subResults = builder.subResults;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the sub-result stored under the given class.
     *
     * @return the stored Saveable, or null if there is none
     */
    @Expose
    public Saveable getSubResult(Class rootSubResult) {
        return subResults.get(rootSubResult);
    }

    public final Saveable putSubResult(Class rootSubResult, Saveable subResult) {
        // Returns the value this key replaced, or null if there was none.
        return subResults.put(rootSubResult, subResult);
    }

    public static Builder builder() {
        return new Builder();
    }

    public final String getName() {
    return name;
  }

  @Override
  public ContentValues toContentValues(ContentValues cv) {
    cv.put("name", name);
    // HashMap order is unspecified, so if two sub-results write the same key, which value remains
    // is not fixed.
    for (Saveable r : subResults.values()) {
      r.toContentValues(cv);
    }
    return cv;
  }

  @Override
  public ContentValues putSessionValues(ContentValues cv, MeasurementManager.SessionPoint s) {
    cv.put("name", name);
    for (Saveable r : subResults.values()) {
      ((SessionSaveable)r).putSessionValues(cv, s);
    }
    return cv;
  }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.EMPTY;
    }

    static class Builder {
        final HashMap<Class, Saveable> subResults = new HashMap<Class, Saveable>();
        /**
         * Builder has no setter for this, so build gives a null name until setName is called.
         */
        String name;

        final Builder addSubResult(Saveable subResult) {
            // Keyed by runtime class, so a second sub-result of the same class replaces the first.
            subResults.put(subResult.getClass(), subResult);
            return this;
        }

        final GenericMeasurementResult build() {
            return new GenericMeasurementResult(this);
        }
    }
}
