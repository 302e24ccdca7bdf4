/*
 * Lets a measurement name the continuous monitors it needs started; a Set lists each monitor at
 * most once.
 */
package com.raltatia.datacollection.measurements.templates;

import com.raltatia.datacollection.measurements.continuous.ContinuousMonitor;

import java.util.Set;

/**
 * A measurement that needs monitors running while its routine is not interrupted.
 */
public interface HasRequiredListeners {
    Set<ContinuousMonitor> getRequiredListeners();
}
