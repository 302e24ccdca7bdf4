/*
 * Asks CheckHasLocationMonitor for a recent fix on each perform and keeps the answer in a field.
 * The object is its own result, so getResult returns this. It writes the flag as one column and
 * maps it to one of two schedule events.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.templates.Saveable;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.monitors.CheckHasLocationMonitor;

/**
 * Whether the last location fix is recent (younger than ten minutes).
 */
public class HasRecentLocationMeasurement extends InstantMeasurement implements Saveable {
    private boolean recent;

    @Override
    public void perform(MeasurementInstruction instruction) {
        recent = CheckHasLocationMonitor.hasRecentLocation();
    }

    @Override
    Saveable result() {
        return this;
    }

    @Override
    public final MeasurementManager.MeasurementClass getMeasurementClass() {
        return MeasurementManager.MeasurementClass.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Saved as a boolean column. It is false when perform has not run yet, and getEvent then
        // reports LACKS_RECENT_LOCATION.
        values.put("HAS_RECENT_LOCATION", recent);
        return values;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return recent ? ScheduleManager.Event.HAS_RECENT_LOCATION : ScheduleManager.Event.LACKS_RECENT_LOCATION;
    }
}
