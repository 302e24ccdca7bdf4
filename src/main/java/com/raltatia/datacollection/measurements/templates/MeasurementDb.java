package com.raltatia.datacollection.measurements.templates;

import com.raltatia.datacollection.utils.Database;

/**
 * A database of measurement rows.
 */
public interface MeasurementDb extends Database {
}
