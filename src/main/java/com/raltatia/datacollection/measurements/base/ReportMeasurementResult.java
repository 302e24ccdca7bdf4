package com.raltatia.datacollection.measurements.base;

import com.raltatia.datacollection.measurements.templates.Saveable;

/**
 * The result of a report of its own that goes with a core measurement into the reports table.
 */
public interface ReportMeasurementResult extends Saveable {
}
