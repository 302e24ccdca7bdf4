/*
 * Contract for results written as the columns of one session point into a caller's ContentValues,
 * so the values of the different points do not collide.
 */
package com.raltatia.datacollection.measurements.templates;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementManager;

/**
 * A result stored as the columns of one point of a session: each name ends in the point's
 * abbreviation.
 */
public interface SessionSaveable {
    ContentValues putSessionValues(ContentValues values, MeasurementManager.SessionPoint point);
}
